// Stand-in for the platform (kd.bos): a data-check task, run by the data-check engine; false means the check failed.
package kd.bos.ext.fi.ai;

public interface FIDataCheckTask {

    boolean execute();
}
