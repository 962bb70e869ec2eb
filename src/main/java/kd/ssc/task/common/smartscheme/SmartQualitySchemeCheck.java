/*
 * Picks completed, audit-passed task history records for a smart quality-check scheme and turns
 * them into quality-check tasks. executeQualityCheckTask builds one filter with getPreTaskFilter,
 * which uses getExtractedTaskByOtherSchemes to leave out tasks already sampled. It then sizes the
 * sample either as a fixed number or as a percentage of each bill type and task type group.
 * createQualityCheckTask reads the matching records in pages ordered by predictvalue descending.
 * It hands each page to QualityCheckSchemeUtil, which creates and dispatches the tasks, and the
 * created counts are summed and returned.
 */
package kd.ssc.task.common.smartscheme;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.impl.ORMUtil;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.ssc.enums.TaskPoolTypeEnum;
import kd.ssc.enums.TaskStateEnum;
import kd.ssc.task.common.QualityCheckSchemeUtil;
import kd.ssc.task.util.TaskDateUtil;

/**
 * 智能质检抽检
 */
public class SmartQualitySchemeCheck {
	private static Log log = LogFactory.getLog(SmartQualitySchemeCheck.class);
	/**
	 * These task_taskhistory columns are loaded for each sampled record and converted into a
	 * DynamicObjectCollection for QualityCheckSchemeUtil.
	 */
	private static final String selectEntityFields = "id,billid,billnumber,sysbillid,bizdata_tag,subject,billtype,orgid,"
			+ "sscid,tasktypeid,innermsg,apprevalmessage,tasklevelid,imageok,flagmsg,imageuploadtime,coefficient,multistate,"
			+ "resttime,level,extenderp,source,auditor,assignid,procinstid,oldtaskstate,recyclestate,unpassreasonid,info,consignerid,flowbackstgid,"
			+ "waittime,pausewaittime,rescanwaittime,costwaittime,allocatecount,islastaudit,hasallocated,createruleid,imagenumber,reverseoprt,oprt,"
			+ "orglongnumber,unpassreasondesc,iscalculated,qualityresult,creator,personid,autoprocess,sourcetaskid,predictvalue,predictlevel,billlongid";
	// 动态加载数据时，每次加载的数量
	private static final int RUNPAGESIZE = 5000;
	private static Random rand;
	static {
		try {
			// If the non-blocking native algorithm is not available, the default SecureRandom is
			// used instead.
			rand = SecureRandom.getInstance("NativePRNGNonBlocking");
		} catch (NoSuchAlgorithmException e) {
			rand = new SecureRandom();
		}
	}

	/**
	 * 根据质检方案，生成质检任务
	 * @param checkScheme
	 * @param entities
	 * @return
	 */
	public static int executeQualityCheckTask(final DynamicObject checkScheme, DynamicObject[] entities){
		log.info(String.format("智能质检抽检开始，质检方案【%s】，执行时间：%s", checkScheme.getPkValue(), new Date().getTime()));
		int executeSum = 0;
		Object taskBill = checkScheme.get("taskbill");
		Object taskType = checkScheme.get("tasktype");
		Object selectedOrg = checkScheme.get("selectedorg");
		// All three scheme fields are required, and without any of them nothing is queried and 0
		// is returned.
		if(taskBill==null || taskType==null || selectedOrg==null){
			return executeSum;
		}
		// 拼单据类型，任务类型，组织
		QFilter filterPreTask = getPreTaskFilter(checkScheme);
		// 抽检方式：1-固定数量， 0-百分比
		int samplingMethod = checkScheme.getInt("samplingmethod");
		ORM orm = ORM.create();

		// A samplingmethod other than 1 or 0 matches neither branch, so 0 is returned.
		if( 1 == samplingMethod){
			// 抽检方式为固定数量
			int sampleSize = checkScheme.getInt("samplesize");
			// 根据过滤条件，查出任务列表数量
			int taskCount= orm.queryDataSet("executeQualityCheckTask.getCount", "task_taskhistory", "id", filterPreTask.toArray()).count("id",false);
			// 抽检数量，不能大于任务数量
			sampleSize = sampleSize > taskCount ? taskCount: sampleSize;
			executeSum = createQualityCheckTask(checkScheme, entities, filterPreTask, orm, sampleSize);
		}
		else if( 0 == samplingMethod){
			// Records are counted per pair of bill type and task type, so the percentage is
			// applied to each group separately.
			DataSet groupDS = orm.queryDataSet("executeQualityCheckTask.getCount", "task_taskhistory", "billtype,tasktypeid", filterPreTask.toArray(),null)
					.groupBy(new String[] { "billtype", "tasktypeid" }).count("num").finish();
			for (Row groupRow : groupDS) {
				Object billTypeId = groupRow.get("billtype");
				Object taskTypeId = groupRow.get("tasktypeid");
				// 拼单据类型，任务类型过滤条件
				QFilter filter = new QFilter("billtype", "=", billTypeId).and(new QFilter("tasktypeid", "=", taskTypeId));
				// 合并不同过滤条件
				filter.and(filterPreTask);
				int percentage = checkScheme.getInt("percentage");
				// Integer division rounds down, so 7 records at 10% gives 70/100 = 0, and
				// createQualityCheckTask skips that group.
				int count = groupRow.getInteger("num")*percentage/100;
				executeSum +=createQualityCheckTask(checkScheme, entities, filter, orm, count);
			}
			groupDS.close();
		}
		return executeSum;
	}

	/**
	 * 开始创建质检任务
	 * @param checkScheme 智能质检方案
	 * @param entities
	 * @param filterPreTask 过滤条件
	 * @param orm
	 * @param needCount 核算出的抽检数量
	 * @return
	 */
	private static int createQualityCheckTask(DynamicObject checkScheme, DynamicObject[] entities, QFilter filterPreTask, ORM orm, int needCount){
		// A zero or negative count creates nothing and issues no query.
		if(needCount<=0) return 0;
		// pageNum为当前分页的页码
		int pageNum = 0;
		int start = 0;
		int executeSum = 0;
		// 通过传分页参数来分批次取数
		DataSet taskDs = orm.queryDataSet("excuteQualityCheckTask", "task_taskhistory", selectEntityFields, new QFilter[]{filterPreTask}, "predictvalue desc",
				start, needCount<=RUNPAGESIZE?needCount:RUNPAGESIZE);
		while (taskDs != null && taskDs.hasNext()) {
			executeSum += QualityCheckSchemeUtil.createQualityCheckTask(entities, checkScheme, ORMUtil.toDynamicObjectCollection(taskDs, "task_taskhistory"));
			// Dispatching runs after each page, so the tasks of one page are handed out before the
			// next page is read.
			QualityCheckSchemeUtil.handleDispatcherTask(checkScheme, entities);
			// The first page is limited to min(needCount, 5000) rows, and each later page starts
			// 5000 rows further on. For example, needCount 12000 reads 5000 rows from offset 0,
			// then 5000 from offset 5000, then 2000 from offset 10000.
			needCount -= RUNPAGESIZE;
			if(needCount>0){
				pageNum ++;
				start = RUNPAGESIZE * pageNum;
				int pageSize = (needCount <= RUNPAGESIZE) ? needCount : RUNPAGESIZE;
				taskDs.close();
				taskDs = orm.queryDataSet("excuteQualityCheckTask", "task_taskhistory", selectEntityFields, filterPreTask.toArray(), "predictvalue desc", start, pageSize);
			}
			else{
				taskDs.close();
			}
		}
		return executeSum;
	}

	/**
	 * 构建待抽检任务的过滤条件
	 * @param checkScheme
	 * @return
	 */
	private static QFilter getPreTaskFilter(DynamicObject checkScheme) {
		// 所属共享中心
		Object sscId = checkScheme.getDynamicObject("ssccenter").getPkValue();
		// 单据类型
		Object taskBill = checkScheme.get("taskbill");
		// 任务类型
		Object taskType = checkScheme.get("tasktype");
		// 选择组织
		List<Object> selectedOrgs= ((DynamicObjectCollection)checkScheme.get("selectedorg")).stream().map(org -> org.get("fbasedataid_id")).collect(Collectors.toList());
		// 任务时间范围
		String timeRangeType = checkScheme.getString("timeframe");
		// 开始时间
		Date startDate = checkScheme.getDate("startdate");
		// 结束时间
		Date endDate = checkScheme.getDate("enddate");
		// 核算实际的查询时间范围
		Map times = TaskDateUtil.getQueryTimeParams(timeRangeType, startDate, endDate);
		// 是否限制机器人处理
		String isAutoProcess = checkScheme.getString("isautoprocess");
		//	是否重复抽检
		boolean isRepeatSample = checkScheme.getBoolean("isrepeatsample");
        // 任务池类型=历史池
		QFilter filter = new QFilter("pooltype", "=", TaskPoolTypeEnum.COMPLETE.getValue());
		// 未进入质检样本库
		filter.and(new QFilter("qualitysamplelibrary", "=", 0));
        // 审核通过
		filter.and(new QFilter("state", "=", TaskStateEnum.AUDIT_PASSED.getValue()));
        // 选中的组织
		filter.and(new QFilter("orgid", "in", selectedOrgs));
        // 所属共享中心
		filter.and(new QFilter("sscid", "=", sscId));
		
		DynamicObjectCollection taskBills = (DynamicObjectCollection)taskBill;
		DynamicObjectCollection taskTypes = (DynamicObjectCollection)taskType;
		List<Object> taskBillIds = taskBills.stream().map(item -> item.get("fbasedataid_id")).collect(Collectors.toList());
		List<Object> taskTypeIds = taskTypes.stream().map(item -> item.get("fbasedataid_id")).collect(Collectors.toList());
		// 单据类型
		filter.and(new QFilter("billtype", "in", taskBillIds));
		// 任务类型
		filter.and(new QFilter("tasktypeid", "in", taskTypeIds));
		// 是否限制机器人处理
		if ("0".equals(isAutoProcess) || "1".equals(isAutoProcess)) {
			filter.and(new QFilter("autoprocess", "=", isAutoProcess));
		}
		// 已抽检任务
		Object pkValue = checkScheme.getPkValue();
		// With repeat sampling on, only tasks already drawn by this scheme are excluded. With it
		// off, tasks drawn by any smart scheme of this sharing center are excluded.
		Set<Object> extractedTaskIds = getExtractedTaskByOtherSchemes(isRepeatSample ? pkValue : null, sscId);
		if(extractedTaskIds != null && extractedTaskIds.size()>0){
			// 不包含已抽检的任务
	    	QFilter filterExistHistoryTaskId = new QFilter("id", "not in", extractedTaskIds);
			filter.and(filterExistHistoryTaskId);
		}
		// 完成时间
		if(times != null && !times.isEmpty()){
			// Both bounds are inclusive.
			QFilter filterCompleteTimeBegin = QFilter.of("completetime >= ? AND completetime <= ?",times.get("startdate"), times.get("enddate"));
			filter.and(filterCompleteTimeBegin);
		}
		return filter;
	}

	/**
	 * 获取本共享中心，质检历史任务下 其他方案或者当前方案已抽检的任务
	 * @param checkSchemeId 当前抽检方案
	 * @param sscId 共享中心ID
	 * @return
	 */
	private static Set<Object> getExtractedTaskByOtherSchemes(Object checkSchemeId, Object sscId){
		// The set starts empty and is never null, so the caller's null check only matters when the
		// set is empty.
		Set<Object> extractedTaskIds = new HashSet<>(16);
		String schemeType = "smartcheckscheme";
	    // 本共享中心
		QFilter filters = new QFilter(schemeType+".ssccenter.id", "=", sscId);
        // 且为当前抽检方案
		if(checkSchemeId != null){
			filters.and(new QFilter(schemeType, "=", checkSchemeId));
		}
		// 获取质检样本库的ID
		List<Object> sampleLibraries = QueryServiceHelper.queryPrimaryKeys("task_qualitysamplelibrary",
				new QFilter[]{filters}, null, -1);
		if(sampleLibraries != null && !sampleLibraries.isEmpty()) {
			QFilter filter = new QFilter("qualitysamplelibrary", "in", sampleLibraries);
            // 获取该智能质检方案已抽检的任务
			DynamicObjectCollection tasks = QueryServiceHelper.query("task_task", "id,sourcetaskid",
					new QFilter[]{filter});
			// The original task ids come from sourcetaskid, read from both active tasks and
			// history tasks linked to these libraries. The caller matches these ids against task
			// history ids.
			extractedTaskIds = tasks.stream().map(task -> task.get("sourcetaskid")).collect(Collectors.toSet());
			// 获取该智能质检方案已抽检的任务历史
			DynamicObjectCollection historyTasks = QueryServiceHelper.query("task_taskhistory", "id,sourcetaskid",
					new QFilter[]{filter});
			// 合并已抽检的任务及历史
			extractedTaskIds.addAll(historyTasks.stream().map(task -> task.get("sourcetaskid")).collect(Collectors.toSet()));
		}
		return extractedTaskIds;
	}
}
