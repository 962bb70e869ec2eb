/*
 * Maps feature codes used in smart scheme algorithm details to localized display names. Each
 * constant pairs a code with a MultiLangEnumBridge that holds the default Chinese text, a resource
 * key and a resource project. The static getName(String) looks up a code by scanning every
 * constant.
 */
package kd.ssc.task.common.smartscheme;

import kd.ssc.enums.MultiLangEnumBridge;

public enum AlgorithmDetailEnum {
	extract_num(
			"extract_num",
			new MultiLangEnumBridge("提单人历史提单数量",
					"SmartSchemeAlgorithmRpt_3",
					"ssc-task-formplugin")),
	department(
			"department",
			new MultiLangEnumBridge("提单人部门",
					"SmartSchemeAlgorithmRpt_4",
					"ssc-task-formplugin")),

	if_exemption(
			"if_exemption",
			new MultiLangEnumBridge("是否为免审单据",
					"SmartSchemeAlgorithmRpt_5",
					"ssc-task-formplugin")),

	create_month(
			"create_month",
			new MultiLangEnumBridge("任务创建时间（月份）",
					"SmartSchemeAlgorithmRpt_6",
					"ssc-task-formplugin")),
	accuracy(
			"accuracy",
			new MultiLangEnumBridge("审核人历史50条质检任务准确率(%)",
					"SmartSchemeAlgorithmRpt_7",
					"ssc-task-formplugin")),
	job(
			"job",
			new MultiLangEnumBridge("提单人岗位",
					"SmartSchemeAlgorithmRpt_8",
					"ssc-task-formplugin")),
	organization(
			"organization",
			new MultiLangEnumBridge("提单人所属组织形态",
					"SmartSchemeAlgorithmRpt_9",
					"ssc-task-formplugin")),
	share_num(
			"share_num",
			new MultiLangEnumBridge("审核人历史共享任务数量",
					"SmartSchemeAlgorithmRpt_10",
					"ssc-task-formplugin")),
	credit_score(
			"credit_score",
			new MultiLangEnumBridge("提单人信用分",
					"SmartSchemeAlgorithmRpt_11",
					"ssc-task-formplugin")),
	record_type(
			"record_type",
		    new MultiLangEnumBridge("单据类型",
		    		"SmartSchemeAlgorithmRpt_12",
		    		"ssc-task-formplugin")),
	user(
			"user",
			new MultiLangEnumBridge("审核人所属用户组",
					"AlgorithmDetailEnum_13",
					"ssc-task-formplugin")),
	project(
			"project",
			 new MultiLangEnumBridge("包含费用项目/业务项目",
					 "AlgorithmDetailEnum_14",
					 "ssc-task-formplugin")),
	
	task_type(
			"task_type",
			new MultiLangEnumBridge("任务类型",
					"AlgorithmDetailEnum_15",
					"ssc-task-formplugin")),

	sum(
			"sum",
			new MultiLangEnumBridge("单据金额",
					"AlgorithmDetailEnum_16",
					"ssc-task-formplugin")),
	/**
	 * The code here is "num", not the constant's name, so a lookup must pass "num";
	 * getName("nums") returns "".
	 */
	nums(
			"num",
			new MultiLangEnumBridge("单据明细行数量",
					"AlgorithmDetailEnum_17",
					"ssc-task-formplugin")),
	if_return(
			"if_return",
			new MultiLangEnumBridge("是否有暂挂、打回记录",
					"AlgorithmDetailEnum_18",
					"ssc-task-formplugin"));

	/**
	 * This is the code matched by the static getName, and it is not always equal to name().
	 */
	private String feature;
	private MultiLangEnumBridge bridge;

	AlgorithmDetailEnum(String feature, MultiLangEnumBridge bridge) {
		this.feature = feature;
		this.bridge = bridge;
	}

	public String getName() {
		// The text is loaded through the bridge on each call, so it follows the language in use at
		// that moment.
		return this.bridge.loadKDString();
	}

	/**
	 * This is a linear scan over all 16 constants that returns the first match. An unknown or null
	 * code gives an empty string, never null.
	 */
	public static String getName(String feature) {
		for (AlgorithmDetailEnum detailEnum : AlgorithmDetailEnum.values()) {
			if (detailEnum.feature.equals(feature)) {
				return detailEnum.getName();
			}
		}
		return "";
	}

}
