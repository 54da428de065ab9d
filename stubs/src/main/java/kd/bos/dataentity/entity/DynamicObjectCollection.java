// Stand-in for the platform (kd.bos): a list of data objects, such as entry rows or query results.
package kd.bos.dataentity.entity;

import java.util.ArrayList;

public class DynamicObjectCollection extends ArrayList<DynamicObject> {
}
