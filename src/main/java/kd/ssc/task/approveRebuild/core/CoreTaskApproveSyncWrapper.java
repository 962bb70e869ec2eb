/*
 * Each task action re-reads the task record and rejects the request with a coded failure map when
 * the task is gone, in a disallowed state or pool, or held by another person; only then is the
 * same parameter map forwarded to a delegate CoreTaskApprove that does the actual work. The record
 * is read through this wrapper's inherited getTaskDo, while the action runs on the delegate, so
 * the two can be different instances. The failure codes follow one scheme: SSC_2002 for a missing
 * task, SSC_2001 for a disallowed state or pool, SSC_2003 for a person mismatch and SSC_1003 for a
 * task already being approved. Pass and no-pass also add the task id to the approve mutex cache
 * after all checks and remove it in a finally block, so a second concurrent approval of the same
 * id is turned away instead of running twice.
 */
package kd.ssc.task.approveRebuild.core;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.ssc.enums.TaskPoolTypeEnum;
import kd.ssc.enums.TaskStateEnum;
import kd.ssc.task.approveRebuild.helper.TaskApproveFailureHelper;
import kd.ssc.task.helper.MutexCacheHelper;

// 校验前置状态切面，校验处理人切面。另外负责任务同步锁，同一个任务只能处理一次。
@SuppressWarnings("unchecked")
public class CoreTaskApproveSyncWrapper extends CoreTaskApprove{
	private static final Log log = LogFactory.getLog(CoreTaskApproveSyncWrapper.class);

	/**
	 * Delegate that receives the unchanged parameter map once the checks pass; the wrapper itself
	 * only decides whether to forward.
	 */
	private CoreTaskApprove coreTaskApprove;
	
	public CoreTaskApproveSyncWrapper() {
		super();

		// The no-argument form builds a plain CoreTaskApprove as its delegate, so the checks and
		// the action then run on two separate instances of the same class.
		coreTaskApprove = new CoreTaskApprove();
	}
	
	public CoreTaskApproveSyncWrapper(CoreTaskApprove coreTaskApprove) {
		super();

		// The supplied delegate is used as is, so callers can pass any CoreTaskApprove, including
		// a subclass, to do the forwarded work.
		this.coreTaskApprove = coreTaskApprove;
	}
	
	/**
	 * 任务审批通过
	 * 
	 * @param paramMap
	 * 
	 * @return
	 */
	public Map<String, Object> taskApproveSubmitByPass(Map<String, Object> paramMap) {
		// taskId and currentPersonId are taken from the map by cast, so callers must store them as
		// Long; any other boxed type throws ClassCastException here.
		Long taskId = (Long) paramMap.get("taskId");
		DynamicObject taskDo = super.getTaskDo(taskId);
		// A null record is reported as an already handled task, with the id placed into the
		// message through %s.
		if (taskDo == null) {
			String failMsg = String.format(ResManager.loadKDString("该任务已处理，任务ID：%s已不存在。", "CoreTaskApproveSyncWrapper_1", "ssc-task-formplugin"), taskId);

			return TaskApproveFailureHelper.getFailureResult("SSC_2002", failMsg);
		}

		String taskState = taskDo.getString("state");
		// Only the to-be-audit and reupload-image states may be approved; any other state, pause
		// included, returns SSC_2001 before the person and lock checks run.
		if (!TaskStateEnum.TO_BE_AUDIT.getValue().equals(taskState) && !TaskStateEnum.REUPLOAD_IMAGE.getValue().equals(taskState)) {
			String failMsg = ResManager.loadKDString("只有“待处理”或“影像重传”状态的任务才能进行审批通过。", "CoreTaskApproveSyncWrapper_2", "ssc-task-formplugin");

			return TaskApproveFailureHelper.getFailureResult("SSC_2001", failMsg);
		}
		
		Long currentPersonId = (Long) paramMap.get("currentPersonId");
		Long taskPersonId = taskDo.getLong("personid.id");
		// Unlike no-pass, complete and delete, this check has no exemption for an unassigned task,
		// so a personid of 0 against current person 123 still fails with SSC_2003.
		if (!taskPersonId.equals(currentPersonId)) {
			String failMsg = ResManager.loadKDString("该任务已处理，处理人与当前共享任务处理人不同。",
					"CoreTaskApproveSyncWrapper_3", "ssc-task-formplugin");
			
			return TaskApproveFailureHelper.getFailureResult("SSC_2003", failMsg);
		}

		// The lock is taken only after every check has passed, so a rejected request never leaves
		// an entry in the mutex cache.
		boolean getLockSuccess = getLock(taskId);
		if(!getLockSuccess) {
			String failMsg = ResManager.loadKDString("当前任务审批中，不能重复审批。",
					"CoreTaskApproveSyncWrapper_5", "ssc-task-formplugin");
			
			return TaskApproveFailureHelper.getFailureResult("SSC_1003", failMsg);
		}

		// The finally block removes the cache entry even when the delegate throws; without it the
		// id would stay in the cache and later approvals of that task would get SSC_1003.
		try {
			return coreTaskApprove.taskApproveSubmitByPass(paramMap);
		} finally {
			releaseLock(taskId);
		}
	}

	/**
	 * 任务审批不通过
	 * 
	 * @param paramMap
	 * 
	 * @return
	 */
	public Map<String, Object> taskApproveSubmitByNoPass(Map<String, Object> paramMap) {
		Long taskId = (Long) paramMap.get("taskId");
		DynamicObject taskDo = super.getTaskDo(taskId);
		if (taskDo == null) {
			String failMsg = String.format(ResManager.loadKDString("该任务已处理，任务ID：%s已不存在。", "CoreTaskApproveSyncWrapper_1", "ssc-task-formplugin"), taskId);

			return TaskApproveFailureHelper.getFailureResult("SSC_2002", failMsg);
		}

		String taskState = taskDo.getString("state");
		// No-pass also accepts to-upload-image, the one state it allows that pass rejects.
		if (!TaskStateEnum.TO_BE_AUDIT.getValue().equals(taskState) && !TaskStateEnum.REUPLOAD_IMAGE.getValue().equals(taskState)
				&& !TaskStateEnum.TO_UPLOAD_IMAGE.getValue().equals(taskState)) {
			String failMsg = ResManager.loadKDString("只有“待处理”、“影像重传”、“待上传影像”状态的任务才能进行审批不通过。",
					"CoreTaskApproveSyncWrapper_4", "ssc-task-formplugin");

			return TaskApproveFailureHelper.getFailureResult("SSC_2001", failMsg);
		}
		
		Long currentPersonId = (Long) paramMap.get("currentPersonId");
		Long taskPersonId = taskDo.getLong("personid.id");
		// A null or 0 personid counts as unassigned and lets any current person proceed; for
		// example, personid 0 with current person 123 passes, while personid 55 with current
		// person 123 returns SSC_2003.
		if (taskPersonId != null && taskPersonId.longValue() != 0L && !taskPersonId.equals(currentPersonId)) {
			String failMsg = ResManager.loadKDString("该任务已处理，处理人与当前共享任务处理人不同。", "CoreTaskApproveSyncWrapper_3", "ssc-task-formplugin");
			
			return TaskApproveFailureHelper.getFailureResult("SSC_2003", failMsg);
		}
		
		// This uses the same mutex key as pass, so a pass and a no-pass on one task id also
		// exclude each other.
		boolean getLockSuccess = getLock(taskId);
		if(!getLockSuccess) {
			String failMsg = ResManager.loadKDString("当前任务审批中，不能重复审批。",
					"CoreTaskApproveSyncWrapper_5", "ssc-task-formplugin");
			
			return TaskApproveFailureHelper.getFailureResult("SSC_1003", failMsg);
		}

		try {
			return coreTaskApprove.taskApproveSubmitByNoPass(paramMap);
		} finally {
			releaseLock(taskId);
		}
	}

	/**
	 * 任务暂挂
	 * 
	 * @param paramMap
	 * 
	 * @return
	 */
	public Map<String, Object> taskApproveByPend(Map<String, Object> paramMap) {
		Long taskId = (Long) paramMap.get("taskId");
		DynamicObject taskDo = super.getTaskDo(taskId);
		if (taskDo == null) {
			String failMsg = String.format(ResManager.loadKDString("该任务已处理，任务ID：%s已不存在。", "CoreTaskApproveSyncWrapper_1", "ssc-task-formplugin"), taskId);

			return TaskApproveFailureHelper.getFailureResult("SSC_2002", failMsg);
		}

		String taskState = taskDo.getString("state");
		// Pend allows the same two states as pass, and any other state returns SSC_2001.
		if (!TaskStateEnum.TO_BE_AUDIT.getValue().equals(taskState) && !TaskStateEnum.REUPLOAD_IMAGE.getValue().equals(taskState)) {
			String failMsg = ResManager.loadKDString("只有“待处理”或“影像重传”状态的任务才可以暂挂。", "CoreTaskApproveSyncWrapper_6", "ssc-task-formplugin");

			return TaskApproveFailureHelper.getFailureResult("SSC_2001", failMsg);
		}

		// Pend checks no person and takes no lock, so any caller can pend a task that is in an
		// allowed state.
		return coreTaskApprove.taskApproveByPend(paramMap);
	}

	/**
	 * 任务退扫
	 * 
	 * @param paramMap
	 * 
	 * @return
	 */
	public Map<String, Object> taskApproveByRescan(Map<String, Object> paramMap) {
		Long taskId = (Long) paramMap.get("taskId");
		DynamicObject taskDo = super.getTaskDo(taskId);
		if (taskDo == null) {
			String failMsg = String.format(ResManager.loadKDString("该任务已处理，任务ID：%s已不存在。", "CoreTaskApproveSyncWrapper_1", "ssc-task-formplugin"), taskId);

			return TaskApproveFailureHelper.getFailureResult("SSC_2002", failMsg);
		}

		String taskState = taskDo.getString("state");
		if (!TaskStateEnum.TO_BE_AUDIT.getValue().equals(taskState) && !TaskStateEnum.REUPLOAD_IMAGE.getValue().equals(taskState)) {
			String failMsg = ResManager.loadKDString("只有“待处理”或“影像重传”状态的任务才可以退扫。", "CoreTaskApproveSyncWrapper_8", "ssc-task-formplugin");

			return TaskApproveFailureHelper.getFailureResult("SSC_2001", failMsg);
		}
		
		Long currentPersonId = (Long) paramMap.get("currentPersonId");
		Long taskPersonId = taskDo.getLong("personid.id");
		if (!taskPersonId.equals(currentPersonId)) {
			String failMsg = ResManager.loadKDString("该任务已处理，处理人与当前共享任务处理人不同。", "CoreTaskApproveSyncWrapper_3", "ssc-task-formplugin");
			
			return TaskApproveFailureHelper.getFailureResult("SSC_2003", failMsg);
		}

		// Rescan matches the person strictly, with no exemption for 0, but takes no lock.
		return coreTaskApprove.taskApproveByRescan(paramMap);
	}

	/**
	 * 任务保存
	 * 
	 * @param paramMap
	 * 
	 * @return
	 */
	public Map<String, Object> taskApproveBySave(Map<String, Object> paramMap) {
		Long taskId = (Long) paramMap.get("taskId");
		DynamicObject taskDo = super.getTaskDo(taskId);
		if (taskDo == null) {
			String failMsg = String.format(ResManager.loadKDString("该任务已处理，任务ID：%s已不存在。", "CoreTaskApproveSyncWrapper_1", "ssc-task-formplugin"), taskId);

			return TaskApproveFailureHelper.getFailureResult("SSC_2002", failMsg);
		}

		// Save only needs the task to exist; its state and person are not checked.
		return coreTaskApprove.taskApproveBySave(paramMap);
	}

	/**
	 * 保存人工检查点信息
	 * 
	 * @param paramMap
	 */
	public Map<String, Object> saveArtiCheckPointInfo(Map<String, Object> paramMap) {
		Long taskId = (Long) paramMap.get("taskId");
		DynamicObject taskDo = super.getTaskDo(taskId);
		// A missing live task is not final here: the history table is searched by sourcetaskid,
		// and a hit lets the checkpoint save go through to the delegate.
		if (taskDo == null) {
			//查看任务是否在历史表中
			QFilter taskFilter = new QFilter("sourcetaskid", "=", taskId);
			boolean isHisTask = QueryServiceHelper.exists("task_taskhistory", new QFilter[] { taskFilter });
			if (!isHisTask) {
				String failMsg = String.format(ResManager.loadKDString("该任务已处理，任务ID：%s已不存在。",
						"CoreTaskApproveSyncWrapper_1", "ssc-task-formplugin"), taskId);

				return TaskApproveFailureHelper.getFailureResult("SSC_2002", failMsg);
			}
		}

		return coreTaskApprove.saveArtiCheckPointInfo(paramMap);
	}

	/**
	 * 任务取消暂挂
	 * 
	 * @param paramMap
	 * 
	 * @return
	 */
	public Map<String, Object> taskApproveByCancelPend(Map<String, Object> paramMap) {
		Long taskId = (Long) paramMap.get("taskId");
		DynamicObject taskDo = super.getTaskDo(taskId);
		if (taskDo == null) {
			String failMsg = String.format(ResManager.loadKDString("该任务已处理，任务ID：%s已不存在。", "CoreTaskApproveSyncWrapper_1", "ssc-task-formplugin"), taskId);

			return TaskApproveFailureHelper.getFailureResult("SSC_2002", failMsg);
		}

		String taskState = taskDo.getString("state");
		// Cancel pend is the reverse of pend, so only the pause state is accepted.
		if (!TaskStateEnum.PAUSE.getValue().equals(taskState)) {
			String failMsg = ResManager.loadKDString("只有暂挂状态的任务才可以取消暂挂。", "CoreTaskApproveSyncWrapper_7", "ssc-task-formplugin");

			return TaskApproveFailureHelper.getFailureResult("SSC_2001", failMsg);
		}

		return coreTaskApprove.taskApproveByCancelPend(paramMap);
	}

	/**
	 * 任务完成
	 * 
	 * @param paramMap
	 * 
	 * @return
	 */
	public Map<String, Object> taskApproveByComplete(Map<String, Object> paramMap) {
		Long taskId = (Long) paramMap.get("taskId");
		DynamicObject taskDo = super.getTaskDo(taskId);
		if (taskDo == null) {
			String failMsg = String.format(ResManager.loadKDString("该任务已处理，任务ID：%s已不存在。", "CoreTaskApproveSyncWrapper_1", "ssc-task-formplugin"), taskId);

			return TaskApproveFailureHelper.getFailureResult("SSC_2002", failMsg);
		}

		String poolType = taskDo.getString("pooltype");
		// Complete is gated on pool type rather than task state, and only the to-be-distributed
		// and processing pools are allowed.
		if (!TaskPoolTypeEnum.TO_BE_DIS.getValue().equals(poolType) && !TaskPoolTypeEnum.PROCESSING.getValue().equals(poolType)) {
			String failMsg = ResManager.loadKDString("只有处理环节为“待分配“或“处理中“的任务才可以完成。", "CoreTaskApproveSyncWrapper_9", "ssc-task-formplugin");

			return TaskApproveFailureHelper.getFailureResult("SSC_2001", failMsg);
		}
		
		Long currentPersonId = (Long) paramMap.get("currentPersonId");
		Long taskPersonId = taskDo.getLong("personid.id");
		// A personid of 0 skips the person match, so an unassigned task can be completed by the
		// current person.
		if (taskPersonId.longValue() != 0L && !taskPersonId.equals(currentPersonId)) {
			String failMsg = ResManager.loadKDString("该任务已处理，处理人与当前共享任务处理人不同。", "CoreTaskApproveSyncWrapper_3", "ssc-task-formplugin");
			
			return TaskApproveFailureHelper.getFailureResult("SSC_2003", failMsg);
		}

		return coreTaskApprove.taskApproveByComplete(paramMap);
	}

	/**
	 * 任务终止
	 * 
	 * @param paramMap
	 * 
	 * @return
	 */
	public Map<String, Object> taskApproveByTerminate(Map<String, Object> paramMap) {
		Long taskId = (Long) paramMap.get("taskId");
		DynamicObject taskDo = super.getTaskDo(taskId);
		if (taskDo == null) {
			String failMsg = String.format(ResManager.loadKDString("该任务已处理，任务ID：%s已不存在。", "CoreTaskApproveSyncWrapper_1", "ssc-task-formplugin"), taskId);

			return TaskApproveFailureHelper.getFailureResult("SSC_2002", failMsg);
		}

		String poolType = taskDo.getString("pooltype");
		// Terminate is narrower than complete: only the processing pool qualifies, and the person
		// must match exactly.
		if (!TaskPoolTypeEnum.PROCESSING.getValue().equals(poolType)) {
			String failMsg = ResManager.loadKDString("只有处理环节为处理中的任务才可以终止。", "CoreTaskApproveSyncWrapper_10", "ssc-task-formplugin");

			return TaskApproveFailureHelper.getFailureResult("SSC_2001", failMsg);
		}
		
		Long currentPersonId = (Long) paramMap.get("currentPersonId");
		Long taskPersonId = taskDo.getLong("personid.id");
		if (!taskPersonId.equals(currentPersonId)) {
			String failMsg = ResManager.loadKDString("该任务已处理，处理人与当前共享任务处理人不同。", "CoreTaskApproveSyncWrapper_3", "ssc-task-formplugin");
			
			return TaskApproveFailureHelper.getFailureResult("SSC_2003", failMsg);
		}

		return coreTaskApprove.taskApproveByTerminate(paramMap);
	}

	/**
	 * 根据id删除任务(单条)
	 * 
	 * @param paramMap
	 * 
	 * @return
	 */
	public Map<String, Object> taskDeleteByTaskId(Map<String, Object> paramMap) {
		Long taskId = (Long) paramMap.get("taskId");
		DynamicObject taskDo = super.getTaskDo(taskId);
		if (taskDo == null) {
			String failMsg = String.format(ResManager.loadKDString("该任务已处理，任务ID：%s已不存在。", "CoreTaskApproveSyncWrapper_1", "ssc-task-formplugin"), taskId);

			return TaskApproveFailureHelper.getFailureResult("SSC_2002", failMsg);
		}
		
		Long currentPersonId = (Long) paramMap.get("currentPersonId");
		Long taskPersonId = taskDo.getLong("personid.id");
		// Deletion checks only existence and person, and it treats 0 as unassigned in the same way
		// complete does.
		if (taskPersonId.longValue() != 0L && !taskPersonId.equals(currentPersonId)) {
			String failMsg = ResManager.loadKDString("该任务已处理，处理人与当前共享任务处理人不同。", "CoreTaskApproveSyncWrapper_3", "ssc-task-formplugin");
			
			return TaskApproveFailureHelper.getFailureResult("SSC_2003", failMsg);
		}

		return coreTaskApprove.taskDeleteByTaskId(paramMap);
	}

	/**
	 * Check and insert run inside one call synchronized on the class, so two threads, whatever
	 * wrapper they use, cannot both see the task as free and both take it. Returns false when the
	 * task id is already in the approve mutex cache.
	 */
	private static synchronized boolean getLock(long taskId) {
		boolean mutexCache = MutexCacheHelper.containsMutexCache4Approve(taskId);
		if(mutexCache) {
			return false;
		}
		
		MutexCacheHelper.putMutexCache4Approve(taskId);
		
		return true;
	}
	
	/**
	 * Called only from the finally blocks of pass and no-pass, after getLock has returned true for
	 * the same id.
	 */
	private void releaseLock(long taskId) {
		MutexCacheHelper.removeMutexCache4Approve(taskId);
	}
}
