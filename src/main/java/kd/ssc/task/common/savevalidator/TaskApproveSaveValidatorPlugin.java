/*
 * Stops the save, submit and submit-and-next buttons when a bill in a child view has lost every
 * row of an entry that started with rows. The check runs only for the four listed reimbursement
 * and loan bill entities, or entities that inherit from one of them. beforeClick finds the child
 * view through the page cache key "pageID" and reads its data entity. saveValidator then compares
 * each entry's current row count with a count cached under PREFIX plus the entry name. On failure
 * it logs both the bill stored in the database and the bill in memory, then throws to block the
 * operation.
 */
package kd.ssc.task.common.savevalidator;

import java.util.Arrays;
import java.util.EventObject;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicLocaleProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.DataEntitySerializer;
import kd.bos.dataentity.serialization.DataEntitySerializerOption;
import kd.bos.dataentity.serialization.IDataEntityBinder;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.exception.KDBizException;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 报账提单保存校验插件
 */
public class TaskApproveSaveValidatorPlugin extends AbstractFormPlugin {

	private static final Log log = LogFactory.getLog(TaskApproveSaveValidatorPlugin.class);

	/**
	 * Page cache keys for the initial row counts are this prefix plus the entry name, so an entry
	 * "x" is looked up as "ssc_er_bill_x".
	 */
	private static final String PREFIX = "ssc_er_bill_";

	/**
	 * Without these listeners beforeClick never fires for the three keys, so the check would not
	 * run.
	 */
	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		// 监听其他按钮
		addClickListeners("save", "submit", "submitandnext");
	}

	@Override
	public void beforeClick(BeforeClickEvent evt) {
		super.beforeClick(evt);
		Control ctrl = (Control) evt.getSource();
		String ctrlKey = ctrl.getKey();

		// These keys must match the ones registered above, since any other click passes through
		// unchecked.
		List<String> btnList = Arrays.asList("save", "submit", "submitandnext");
		if(btnList.contains(ctrlKey)) {
			// 获取当前弹窗界面的单据实体数据，执行校验
			DynamicObject billdata = getSubViewBilldata();
			// The value is null when no child page id is cached, and then the click goes ahead
			// with no check.
			if(billdata != null) {
				// 调用保存校验的方法
				saveValidator(getPageCache(), billdata);
			}
		}
	}

	/**
	 * 获取弹窗单据界面的数据实体
	 * @return
	 */
	private DynamicObject getSubViewBilldata() {

		String pageID = getPageCache().get("pageID");
		DynamicObject billData = null;
		if (StringUtils.isNotEmpty(pageID)) {
			IFormView subView = getView().getViewNoPlugin(pageID);
			billData = subView.getModel().getDataEntity(true);
		} else {
			log.info("subPageID is empty");
		}

		return billData;
	}

	/**
	 * 报账提单保存校验
	 * @param pageCache pageCache
	 * @param dataEntity 当前单据数据实体
	 */
	private void saveValidator(IPageCache pageCache, DynamicObject dataEntity) {
		// 获取单据实体ID
		String billEntityName = dataEntity.getDataEntityType().getName();
		// The full metadata type is needed for its inheritance path when the entity name itself is
		// not in the set.
		MainEntityType entityType = EntityMetadataCache.getDataEntityType(billEntityName);
		// 差旅报销单、费用报销单、对公报销单、借款单
		Set<String> erBillEntitySet = new HashSet<>(
				Arrays.asList("er_tripreimbursebill", "er_dailyreimbursebill", "er_publicreimbursebill",
						"er_dailyloanbill"));
		// A direct name match needs no lookups, so the metadata lookups for ancestors run only
		// when it fails.
		if (!erBillEntitySet.contains(billEntityName) &&
				!isInheritErBill(erBillEntitySet, entityType)) {
			// 如果当前单据不是报账提单实体的单据，直接返回，不需要进行保存校验
			log.info("saveValidator() end. billEntityName = " + billEntityName);
			return;
		}

		String res = validateEntryRowCount(pageCache, dataEntity);
		if (StringUtils.isNotBlank(res)) {
			// 出现异常的时候，打印日志
			// 获取实体原始数据
			DynamicObject sourceDataEntity = BusinessDataServiceHelper.loadSingle(dataEntity.getPkValue(), billEntityName);
			log.warn("开始打印单据实体原始数据（来源DB）");
			printLog(sourceDataEntity);
			log.warn("单据实体原始数据打印结束");
			// 打印当前实体的字段值
			log.warn("开始打印当前单据实体数据");
			printLog(dataEntity);
			log.warn("当前单据实体数据打印结束");
			// 抛出异常，阻断保存
			throw new KDBizException(res);
		}
	}

	/**
	 * 当前单据实体是否继承自报账实体
	 */
	private boolean isInheritErBill(Set<String> erBillEntityList, MainEntityType entityType) {
		// 当前单据的继承父实体列表
		String[] inheritEntities = entityType.getInheritPath().split(",");
		// The inheritance path is a comma-separated list of entity ids, and each id is turned into
		// an entity number and compared with the set.
		int len = inheritEntities.length;
		for (int i = 0; i < len; i++) {
			// 根据entityId 获取 entityNumber
			String inheritEntityNum = MetadataDao.getEntityNumberById(inheritEntities[i]);
			if (erBillEntityList.contains(inheritEntityNum)) {
				return true;
			}
		}
		return false;
	}

	// 报销单校验单据分录的行数
	private String validateEntryRowCount(IPageCache pageCache, DynamicObject dataEntity) {
		// Messages for every failing entry are collected, so one exception reports all emptied
		// entries at once.
		StringBuilder sb = new StringBuilder();
		List<ICollectionProperty> collectionProperties = dataEntity.getDynamicObjectType().getProperties().getCollectionProperties(true);
		for (ICollectionProperty collProperty : collectionProperties) {
			// Only entry collections are checked, and other collection properties are ignored.
			if (collProperty instanceof EntryProp) {
				String entryName = collProperty.getName();
				DynamicObjectCollection entry = dataEntity.getDynamicObjectCollection(entryName);
				// 进行行数校验
				int nowRowCount = entry.size();
				String cacheRowCount = pageCache.get(PREFIX + entryName);
				// A missing cache value passes, and so does any shrink that leaves rows; for
				// example, 3 to 1 passes while 3 to 0 fails. A non-numeric cached value makes
				// parseInt throw NumberFormatException.
				if (StringUtils.isNotBlank(cacheRowCount) && Integer.parseInt(cacheRowCount) > 0 && nowRowCount == 0) {
					// 如果初始有数据而当前分录为空，追加该分录信息
					sb.append(String.format(ResManager.loadKDString("%1$s[%2$s]初始行数：%3$s，当前行数：%4$s；", "TaskApproveSaveValidatorPlugin_2",
							"ssc-task-formplugin", new Object[0]), collProperty.getDisplayName(), entryName, cacheRowCount, nowRowCount));
				}
			}
		}

		// A null result means no entry failed, and saveValidator treats that as a pass.
		if (sb.length() > 0) {
			return String.format(ResManager.loadKDString("单据分录数据行校验失败：“%s”。", "TaskApproveSaveValidatorPlugin_0", "ssc-task-formplugin", new Object[0]), sb);
		}
		return null;
	}

	// 打印当前实体的字段值
	private void printLog(DynamicObject billData) {
		// 设置序列化选项：排除复杂属性，包含集合属性及数据状态信息
		DataEntitySerializerOption option = new DataEntitySerializerOption();
		option.setIncludeComplexProperty(false);
		option.setIncludeCollectionProperty(true);
		option.setIncludeDataEntityState(true);
		// Locale and multi-basedata properties are forced into the output even though complex
		// properties are excluded.
		option.setDataEntityBinder(new IDataEntityBinder() {
			@Override
			public boolean isSerializProperty(IDataEntityProperty prop, DataEntitySerializerOption option) {
				if (prop instanceof DynamicLocaleProperty) {
					return true;
				}
				if (prop instanceof MulBasedataProp) {
					return true;
				}
				return IDataEntityBinder.super.isSerializProperty(prop, option);
			}
		});
		String strBillData = DataEntitySerializer.serializerToString(billData, option);
		int len = strBillData.length();
		// 分段打印，每段最多1万字符
		int times = len / 10000;
		for (int i = 0; i <= times; i++) {
			int end = (i + 1) * 10000;
			log.warn(String.format(ResManager.loadKDString("第%1$s段日志： %2$s", "TaskApproveSaveValidatorPlugin_1", "ssc-task-formplugin", new Object[0]), (i + 1),
					strBillData.substring(i * 10000, end > len ? len : end)));
		}
	}

}
