/*
 * Loads one ai_asstdimmaptype record by id and turns it into an AsstDimMapType holding its field
 * mappings, its entries and its asstacttype settings. loadAsstdimmaptype reads the field mappings
 * first, then calls preQueryData, which groups the ids referenced by every entry per target entity
 * and asks batchQueryData for each group's masterid and level. When the asstacttype value type is
 * "1", batchQueryMasterIds also fetches master ids for the entries' asstfield ids. Each entry then
 * keeps both the raw id and, where one was found, the master id for every mapped field.
 */
package kd.fi.bd.asstdimaptype;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.fs.util.StringUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.bd.vo.AccountMapTypeFieldMapEntry;
import kd.fi.bd.vo.AsstDimMapType;
import kd.fi.bd.vo.AsstDimMapTypeEntry;
import kd.fi.bd.vo.AsstactType;

public class AsstDimMapLoader {

	/**
	 * Expects masterId to name an existing record with an asstacttype set, because neither the
	 * record nor asstacttype is checked for null before use.
	 */
	public static AsstDimMapType loadAsstdimmaptype(Long masterId) {
		// 查找核算维度映射分录
		DynamicObject assmapType = BusinessDataServiceHelper.loadSingle(masterId, "ai_asstdimmaptype");
		AsstDimMapType assMap = new AsstDimMapType();
		assMap.setId(assmapType.getLong("id"));
		// 设置辅助核算维度信息
		DynamicObjectCollection fieldmapentry = assmapType.getDynamicObjectCollection("fieldmapentry");
		for (DynamicObject dynamicObject : fieldmapentry) {
			AccountMapTypeFieldMapEntry fieldEntry = new AccountMapTypeFieldMapEntry();
			fieldEntry.setEntityid(dynamicObject.getString("entityid"));
			fieldEntry.setFieldkey(dynamicObject.getString("fieldkey"));
			fieldEntry.setDataType(dynamicObject.getString("datatype"));
			assMap.fieldMapEntrys.add(fieldEntry);
		}
		// 设置辅助核算维度数据
		DynamicObjectCollection entryentity = assmapType.getDynamicObjectCollection("entryentity");
		// The result maps an entity name to id to a row of masterid/level values, so the entry
		// loop below can swap ids without querying again.
		Map<String, Map<Long, Map<String, Object>>> preQueryData = preQueryData(entryentity, assMap.fieldMapEntrys);
		// 预加载辅助资料的masterid
		Map<Object, Object> masterIdMap = new HashMap<>(entryentity.size());
		// 辅助资料时，设置masterid
		DynamicObject asstacttype = assmapType.getDynamicObject("asstacttype");
		String billType = asstacttype.getString("valuesource.id");
		String valueType = asstacttype.getString("valuetype");
		// Only value type "1" needs master ids for asstfield; for any other type masterIdMap stays
		// empty and setAsstMasterId is never called.
		if ("1".equals(valueType)) {
			List<Object> list = new ArrayList<>(entryentity.size());
			for (DynamicObject dynamicObject : entryentity) {
				list.add(dynamicObject.get("asstfield_id"));
			}
			masterIdMap = batchQueryMasterIds(billType, list);
		}
		for (DynamicObject dynamicObject : entryentity) {
			AsstDimMapTypeEntry entryObj = new AsstDimMapTypeEntry();
			List<AccountMapTypeFieldMapEntry> fieldMaps = assMap.fieldMapEntrys;

			for (AccountMapTypeFieldMapEntry fieldMap : fieldMaps) {
				// Every "show" in the field key is dropped before "_id" is appended, so a key
				// "xshow" reads the column "x_id".
				Object dataId = dynamicObject.get(fieldMap.getFieldkey().replace("show", "") + "_id");
				// 若是自定义档案则从辅助资料明细表中查询masterid
				final String billtype = "0".equals(fieldMap.getDataType()) ? fieldMap.getEntityid()
						: "bos_assistantdata_detail";
				// mapIdData always gets the raw id, while mapData gets the master id when a
				// preloaded row has one and the raw id otherwise.
				entryObj.getMapIdData().put(fieldMap.getFieldkey(), dataId);
				Map<String, Object> map = preQueryData.get(billtype).get(dataId);
				if (null != map && !map.isEmpty()) {
					dataId = map.get("masterid");
				}
				entryObj.getMapData().put(fieldMap.getFieldkey(), dataId);
			}
			if (dynamicObject.get("asstfield_id") != null) {
				Object id = dynamicObject.get("asstfield_id");
				entryObj.setAsstid(id);
				// 辅助资料类型决定设置masterid
				if (!masterIdMap.isEmpty() && masterIdMap.containsKey(id)) {
					entryObj.setAsstMasterId(masterIdMap.get(id));
				}
			}
			if (dynamicObject.get("asstfield_asst_id") != null) {
				entryObj.setAsstdataid(dynamicObject.get("asstfield_asst_id"));
			}
			entryObj.setText(dynamicObject.getString("asstfield_text"));
			assMap.entrys.add(entryObj);
		}
		AsstactType asstActType = new AsstactType();
		asstActType.setValueType(valueType);
		asstActType.setValuesourceID(asstacttype.getString("valuesource.id"));
		asstActType.setAssistanttypeID(asstacttype.getLong("assistanttype.id"));

		assMap.setAsstactType(asstActType);

		return assMap;
	}

	/**
	 * 预加载核算维度数据
	 * 
	 * @param asstdimmaptypeList 核算维度数据
	 * @param fieldMaps          映射字段
	 */
	private static Map<String, Map<Long, Map<String, Object>>> preQueryData(
			DynamicObjectCollection asstdimmaptypeList, List<AccountMapTypeFieldMapEntry> fieldMaps) {

		// With no entries or no mappings an empty map is returned; the caller then runs no field
		// lookups, so it never reads a missing group.
		if (null == asstdimmaptypeList || asstdimmaptypeList.isEmpty() || null == fieldMaps || fieldMaps.isEmpty()) {
			return new HashMap<>(1);
		}

		Map<String, Map<Long, Map<String, Object>>> result = new HashMap<>(fieldMaps.size());

		// 分组收集ID
		Map<String, Set<Long>> groupType = new HashMap<>(fieldMaps.size());

		for (AccountMapTypeFieldMapEntry fieldMap : fieldMaps) {
			Set<Long> ids = new HashSet<>(asstdimmaptypeList.size());
			// Data type "0" queries the mapping's own entity; any other type queries
			// bos_assistantdata_detail.
			final String billtype = "0".equals(fieldMap.getDataType()) ? fieldMap.getEntityid()
					: "bos_assistantdata_detail";
			for (DynamicObject dynamicObject : asstdimmaptypeList) {
				Object dataId = dynamicObject.get(fieldMap.getFieldkey().replace("show", "") + "_id");
				// A missing id is recorded as 0, so the set still gets a value for that entry.
				ids.add(dataId != null ? Long.parseLong(dataId.toString()) : 0L);
			}

			// 同一实体类型的ID合并到一起查询
			if (groupType.get(billtype) != null) {
				groupType.get(billtype).addAll(ids);
			} else {
				groupType.put(billtype, ids);
			}

		}

		// Each batchQueryData call gets its own copy, since it adds id and may remove level or
		// masterid in place.
		List<String> params = new ArrayList<>();
		// Both fields are asked for; batchQueryData drops whichever one the entity does not
		// define.
		params.add("masterid");
		params.add("level");
		// 批量查询具体数据
		for (Map.Entry<String, Set<Long>> gType : groupType.entrySet()) {
			result.put(gType.getKey(), batchQueryData(gType.getKey(), gType.getValue(), new ArrayList<>(params)));
		}

		return result;
	}

	/**
	 * 批量查询多种类型数据，只允许传入相同字段的多种类型数据
	 * @param billType 查询的实体类型
	 * @param dataIds 查询的id类型，可传入多个id
	 * @param params 实体查询字段，缺少id时自动补充
	 * @return 所有查询结果，以id为单位，key为字段名，value为字段值
	 */
	private static Map<Long, Map<String, Object>> batchQueryData(String billType, Set<Long> dataIds,
			List<String> params) {
		// A blank entity name or empty ids or params give an empty map without querying.
		if (StringUtils.isBlank(billType) || dataIds == null || dataIds.isEmpty() ||
			params == null || params.isEmpty()) {
			return new HashMap<>(1);
		}
		// 添加id，结果以id为键
		if (!params.contains("id")) {
			params.add("id");
		}

		MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType(billType);
		// Fields the entity's metadata lacks are removed before the field list is joined, so only
		// defined fields are selected.
		if (null == dataEntityType.getProperties().get("level")) {
			params.remove("level");
		}

		// 可能不存在
		if (null == dataEntityType.getProperties().get("masterid")) {
			params.remove("masterid");
		}
		Map<Long, Map<String, Object>> result = new HashMap<>(dataIds.size());
		// 查询并解析
		String join = String.join(",", params);
		QFilter filtersSource = new QFilter("id", "in", dataIds);

		try (DataSet queryDataSet = QueryServiceHelper
				.queryDataSet("kd.fi.bd.asstdimaptype.AsstDimMapLoader", billType, join, filtersSource.toArray(), null)) {
			// Each row map holds every remaining param, and it is stored under the row id read as
			// a Long.
			for (Row row : queryDataSet) {
				Map<String, Object> rowData = new HashMap<>(params.size());
				for (String p : params) {
					rowData.put(p, row.get(p));
				}
				result.put(row.getLong("id"), rowData);
			}
		}

		return result;
	}

	/**
	 * 预加载辅助资料masterid
	 * @param billType 辅助资料类型
	 * @param list 辅助资料id
	 * @return Map
	 */
	private static Map<Object, Object> batchQueryMasterIds(String billType, List<Object> list) {
		Map<Object, Object> masterIdMap = new HashMap<>();
		// 实体不含masterid时直接返回
		MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType(billType);
		// Without a masterid property an empty map is returned, which the caller treats as no
		// master ids.
		if (null == dataEntityType.getProperties().get("masterid")) {
			return masterIdMap;
		}

		try (DataSet queryDataSet = QueryServiceHelper.queryDataSet(
				"kd.fi.bd.asstdimaptype.AsstDimMapLoader.masterid", billType, "id,masterid",
				new QFilter("id", "in", list).toArray(), null)) {
			for (Row row : queryDataSet) {
				// Keys are the raw id values from the query, looked up later with each entry's
				// asstfield_id.
				masterIdMap.put(row.get("id"), row.get("masterid"));
			}
		}
		return masterIdMap;
	}
}
