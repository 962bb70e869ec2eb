/*
 * Builds the task-pool tree for the current user in one shared service center. It has a node
 * counting pending tasks that have a quality sample library id (the qi branch) and a shared branch
 * for the rest. In the shared branch, bill classes nest by parent, bill types sit under their
 * class, and a bill type with two or more task entries gets one leaf per entry. buildTree counts
 * pending shared tasks per bill type and task type, picks the layout type, then loads classes,
 * decides which are shown, rolls counts up and walks the class tree to create nodes. The instance
 * maps are filled as it runs, read by later steps and exposed through the getters.
 */
package kd.ssc.task.formplugin.taskpool.helper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.tree.TreeNode;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.ssc.enums.TaskPoolTypeEnum;

import org.jetbrains.annotations.NotNull;

/**
 * 任务池树形服务
 */
public class TaskPoolService
{
    /**
     * Timestamps are logged at each stage (a1-a4, b1-b6, c1-c3, d1-d5), so the duration of each
     * step can be read from the log.
     */
    private static final Log LOG = LogFactory.getLog(TaskPoolService.class);

    /**
     * Shared service center id. Every query is limited to it, and the task and history queries are
     * also limited to the current user.
     */
    private long sscId;

    /**
     * Layout chosen by initShowInfo: -1 means no tasks and no history, 1 only qi, 2 only shared, 0
     * both branches.
     */
    private String type = "0";

    /**
     * Ids of shown classes. These are each class that directly holds a bill type with pending,
     * completed or rule-assigned work, plus all of its ancestors. Classes outside this set are
     * skipped when nodes are built and count 0 in roll-ups.
     */
    private Set<String> showClassSet = new HashSet<>();

    /**
     * Parent class id mapped to its child classes in load order. Classes without a parent are
     * stored under the shared node's id, so that key lists the first level.
     */
    private Map<String, List<DynamicObject>> classRefMap = new HashMap<>();

    /**
     * key:classId,value:任务数量
     */
    private Map<String, Integer> classRefNumMap = new HashMap<>();

    /**
     * key:classId value:billType
     */
    private Map<String, Set<String>> classRefBillMap = new HashMap<>();

    /**
     * 未分类的集单
     */
    private Set<String> notClassSet = new LinkedHashSet<>();

    /**
     * key:billTypeId,value:任务数量
     */
    private Map<String, Integer> billRefNumMap = new HashMap<>();

    /**
     * key:billTypeId,value:name
     */
    private Map<String, String> billRefNameMap = new HashMap<>();

    /**
     * key: billTypeId, value: the bill type's own id as read from the record.
     */
    private Map<String, String> billRefFormIdMap = new HashMap<>();

    /**
     * key:billTypeId,value:集单任务 entryId
     */
    private Map<String, Set<String>> billRefEntryIdMap = new HashMap<>();

    /**
     * key:集单任务 entryId ,value:集单任务 taskTypeId
     */
    private Map<String, String> entryIdRefTaskIdMap = new HashMap<>();

    /**
     * key:集单任务 entryId ,value:集单任务 数量
     */
    private Map<String, Integer> entryIdRefNumMap = new HashMap<>();

    /**
     * key:集单任务 entryId ,value:集单任务 name
     */
    private Map<String, String> entryIdRefNameMap = new HashMap<>();

    /**
     * key: task entry id, value: id of the bill type that owns the entry.
     */
    private Map<String, String> entryIdRefFormIdMap = new HashMap<>();

    public TaskPoolService(long sscId) {
        this.sscId=sscId;
    }

    /**
     * Returns the nodes to place under root and rewrites root's text. Example: 0 qi and 0 shared
     * pending with no history gives type -1, so the root shows the shared label and has no
     * children. 4 qi pending with no shared history gives type 1, so the root shows the qi label
     * with （4）. The order matters: getAllShareTask fills shareTaskMap before initShowInfo needs
     * the shared total and before buildShareNode reads the per-type counts.
     */
    public List<TreeNode> buildTree(TreeNode root) {
        LOG.info("TaskPoolService.buildTree a1={}", System.currentTimeMillis());
        List<TreeNode> childNodes = new ArrayList<>();
        // Bill type id to (task type id to pending count).
        Map<Long, Map<Long, Integer>> shareTaskMap = new HashMap<>();
        // 先算出组织人所有的集单任务 和 集单任务 数量
        int shareTaskNum = getAllShareTask(shareTaskMap);
        LOG.info("TaskPoolService.buildTree a2={}", System.currentTimeMillis());
        // 判断集单任务和企标任务是否存在，生成type
        int qiTaskNum = initShowInfo(shareTaskNum);
        LOG.info("TaskPoolService.buildTree a3={}", System.currentTimeMillis());
        if ("-1".equals(type)) {
            // 没有任务
            root.setText(TaskPoolKDStringHelper.shareTask());
            return childNodes;
        }
        if ("1".equals(type)) {
            root.setText(TaskPoolKDStringHelper.qiTask());
            setNodeNum(root, qiTaskNum);
            return childNodes;
        }
        if ("2".equals(type)) {
            root.setText(TaskPoolKDStringHelper.shareTask());
            setNodeNum(root, shareTaskNum);
            // The root id is also the shared key, so storing the total here makes the top count
            // available to callers reading classRefNumMap.
            classRefNumMap.put(root.getId(), shareTaskNum);
            // haveQi false puts first-level class nodes straight into childNodes, so root itself
            // acts as the shared branch.
            buildShareNode(root, childNodes, false, shareTaskMap);
            LOG.info("TaskPoolService.buildTree a4={}", System.currentTimeMillis());
            return childNodes;
        }

        TreeNode qiNode = new TreeNode(root.getId(), TaskPoolConstant.NODEID_QI, TaskPoolKDStringHelper.qiTask());
        setNodeNum(qiNode, qiTaskNum);
        // The qi node gets no children; its tasks are not broken down.
        qiNode.setChildren(null);
        childNodes.add(qiNode);

        TreeNode shareNode = new TreeNode(root.getId(), TaskPoolConstant.NODEID_SHARE, TaskPoolKDStringHelper.shareTask());

        setNodeNum(shareNode, shareTaskNum);

        // Class nodes are attached under shareNode here, before shareNode joins the list after
        // qiNode.
        buildShareNode(shareNode, childNodes, true, shareTaskMap);
        childNodes.add(shareNode);
        LOG.info("TaskPoolService.buildTree a4={}", System.currentTimeMillis());
        // The root gets the combined total, for example 3 quality plus 5 shared shows as all（8）. A
        // total of 0 shows all without a count and closes the node.
        setRootNodeNumOfAll(root, qiTaskNum + shareTaskNum);

        return childNodes;
    }

    private void buildShareNode(TreeNode shareNode, List<TreeNode> childNodes, boolean haveQi, Map<Long, Map<Long, Integer>> shareTaskMap) {
        LOG.info("TaskPoolService.buildShareNode b1={}", System.currentTimeMillis());
        // 先获取所有的分类记录
        DynamicObject[] classArr = getBillClass();
        LOG.info("TaskPoolService.buildShareNode b2={}", System.currentTimeMillis());
        if (classArr == null || classArr.length == 0) {
            // 没有一条分类配置记录，直接显示0
            setNodeNum(shareNode, 0);
            shareNode.setChildren(null);
            return;
        }
        // Parentless classes are grouped under this id, so level1 below is the first-level class
        // list.
        String shareKey = shareNode.getId();
        Set<DynamicObject> leafSet = new HashSet<>();
        buildTaskBillTypeRefMap(classArr, shareKey, leafSet);
        List<DynamicObject> level1 = classRefMap.get(shareKey);
        if (level1 == null || level1.isEmpty()) {
            // 没有一级分类节点，直接显示0
            setNodeNum(shareNode, 0);
            shareNode.setChildren(null);
            return;
        }
        // Must run before buildClassRefBill and the node walk, because it fills showClassSet,
        // classRefNumMap and notClassSet, which both of them read.
        Set<DynamicObject> allTaskBill = buildClassNum(level1, classArr, shareTaskMap);
        LOG.info("TaskPoolService.buildShareNode b3={}", System.currentTimeMillis());
        // 需要生成集单任务的数量
        buildClassRefBill(allTaskBill, shareTaskMap);
        LOG.info("TaskPoolService.buildShareNode b4={}", System.currentTimeMillis());

        // 递归构建树
        List<TreeNode> childNodeList = new ArrayList<>(level1.size());
        for (DynamicObject classDy : level1)
        {
            String id = classDy.getString("id");
            // A first-level class is shown only when it or a descendant holds a relevant bill
            // type.
            if (!showClassSet.contains(id)) {
                continue;
            }
            TreeNode childNode = new TreeNode(shareKey, classDy.getString("id"), classDy.getString("name"));
            // Only first-level class nodes carry the class number as data; deeper class nodes are
            // created without it.
            childNode.setData(classDy.getString("number"));
            buildTreeNode(classDy, childNode);
            childNodeList.add(childNode);
        }
        LOG.info("TaskPoolService.buildShareNode b5={}", System.currentTimeMillis());
        // 如果有不存在分类的集单类型，直接显示在一级分类上面
        buildHisBillType(childNodeList, shareNode.getId());
        LOG.info("TaskPoolService.buildShareNode b6={}", System.currentTimeMillis());
        if (haveQi) {
            shareNode.addChildren(childNodeList);
        } else {
            childNodes.addAll(childNodeList);
        }
    }

    /**
     * Adds one node per unclassified bill type to childNodeList, in the set's insertion order,
     * under parentId. A bill type with two or more task entries gets one closed leaf per entry;
     * otherwise it is itself a closed leaf. billRefEntryIdMap only holds bill types for which
     * buildClassRefBill saw at least two entries, so the size check matches that rule.
     */
    private void buildHisBillType(List<TreeNode> childNodeList, String parentId) {
        if (notClassSet.isEmpty()) {
            return;
        }
        for (String billId : notClassSet) {
            Integer billNum = billRefNumMap.getOrDefault(billId, 0);
            TreeNode nextChildNode = new TreeNode(parentId, billId, billRefNameMap.get(billId));
            setNodeNum(nextChildNode, billNum);
            Set<String> entrySet = billRefEntryIdMap.getOrDefault(billId, new HashSet<>());
            if (entrySet != null && entrySet.size() >= 2) {
                List<TreeNode> taskNodeList = new ArrayList<>(entrySet.size());
                for (String entryId : entrySet) {
                    TreeNode taskNode = new TreeNode(billId, entryId, entryIdRefNameMap.get(entryId));
                    setNodeNum(taskNode, entryIdRefNumMap.getOrDefault(entryId, 0));
                    taskNode.setLeaf(true);
                    taskNode.setIsOpened(false);
                    taskNodeList.add(taskNode);
                }
                nextChildNode.setChildren(taskNodeList);
            } else {
                nextChildNode.setLeaf(true);
                nextChildNode.setIsOpened(false);
            }
            childNodeList.add(nextChildNode);
        }
    }

    // 递归构建树
    private void buildTreeNode(DynamicObject classDy, TreeNode childNode) {
        // Fills childNode recursively: first its count, then child class nodes (each filled the
        // same way), then this class's bill type nodes, with entry leaves for bill types that have
        // two or more entries. Class children come before bill types. A class with no shown child
        // class and no bill type ends up closed with no children.
        String id = classDy.getString("id");
        if (!showClassSet.contains(id)) {
            return;
        }
        List<TreeNode> nextChildNodeList = new ArrayList<>();
        // 获取分类节点对应的任务数量
        Integer num = classRefNumMap.get(id);
        if (num != null) {
            setNodeNum(childNode, num);
        }
        // 先获取下一级分类树形节点
        List<DynamicObject> nextList = classRefMap.get(id);
        if (nextList != null && !nextList.isEmpty()) {
            for (DynamicObject nextClassDy : nextList) {
                String nextClassId = nextClassDy.getString("id");
                if (!showClassSet.contains(nextClassId)) {
                    continue;
                }
                // Deeper class nodes take this class id as their parent id.
                TreeNode nextChildNode = new TreeNode(id, nextClassDy.getString("id"), nextClassDy.getString("name"));
                buildTreeNode(nextClassDy, nextChildNode);
                nextChildNodeList.add(nextChildNode);
            }
        }
        // 生成该分类节点包含的集单节点
        Set<String> billSet = classRefBillMap.get(id);
        if (billSet != null && !billSet.isEmpty()) {
            for (String billKey : billSet) {
                TreeNode nextChildNode = new TreeNode(id, billKey, billRefNameMap.get(billKey));
                Integer billNum = billRefNumMap.getOrDefault(billKey, 0);
                setNodeNum(nextChildNode, billNum);
                // 将集单任务类型关联的集单任务作为二级树节点
                Set<String> entrySet = billRefEntryIdMap.getOrDefault(billKey, new HashSet<>());
                // Entry leaves use the entry id as node id and the bill type id as parent, so a
                // click can be mapped back through entryIdRefTaskIdMap.
                if (entrySet != null && entrySet.size() >= 2) {
                    List<TreeNode> taskNodeList = new ArrayList<>(entrySet.size());
                    for (String entryId : entrySet) {
                        TreeNode taskNode = new TreeNode(billKey, entryId, entryIdRefNameMap.get(entryId));
                        setNodeNum(taskNode, entryIdRefNumMap.getOrDefault(entryId, 0));
                        taskNode.setIsOpened(false);
                        taskNode.setLeaf(true);
                        taskNodeList.add(taskNode);
                    }
                    nextChildNode.setChildren(taskNodeList);
                } else {
                    nextChildNode.setIsOpened(false);
                    nextChildNode.setLeaf(true);
                }
                nextChildNodeList.add(nextChildNode);
            }
        }
        if (nextChildNodeList.isEmpty()) {
            childNode.setIsOpened(false);
            childNode.setChildren(null);
        } else {
            childNode.setChildren(nextChildNodeList);
        }
    }

    /**
     * Registers each relevant bill type under its class, records its name and id, and sums its
     * pending counts over all task types; for example {T1:2, T2:3} gives 5. Bill types with two or
     * more task entries also get per-entry records. Each entry's count is the pending count for
     * its task type, so an entry whose task type has nothing pending shows 0.
     */
    private void buildClassRefBill(Set<DynamicObject> allTaskBill, Map<Long, Map<Long, Integer>> shareTaskMap) {
        for (DynamicObject billTypeDy : allTaskBill) {
            // This is null for unclassified bill types, which then sit under a null key. Those are
            // drawn by buildHisBillType from notClassSet instead.
            String classId = billTypeDy.getString("group.id");
            String billId = billTypeDy.getString("id");
            Set<String> billSet = classRefBillMap.getOrDefault(classId, new HashSet<>());
            billSet.add(billId);
            classRefBillMap.put(classId, billSet);
            billRefNameMap.put(billId, billTypeDy.getString("name"));
            billRefFormIdMap.put(billId, billTypeDy.getString("id"));
            // shareTaskMap is keyed by Long bill type id, so getLong is used here while the string
            // maps use getString.
            Map<Long, Integer> typeMap = shareTaskMap.get(billTypeDy.getLong("id"));
            int billNum = 0;
            if (typeMap != null) {
                Set<Map.Entry<Long, Integer>> entries = typeMap.entrySet();
                for (Iterator<Map.Entry<Long, Integer>> iterator = entries.iterator(); iterator.hasNext(); ) {
                    Map.Entry<Long, Integer> next = iterator.next();
                    Integer typeNum = next.getValue();
                    billNum += typeNum;
                }
            }
            billRefNumMap.put(billId, billNum);
            DynamicObjectCollection taskColl = billTypeDy.getDynamicObjectCollection("entryentity");
            if (taskColl == null || taskColl.size() < 2) {
                // 集单任务少于两个时不生成集单任务节点
                continue;
            }
            for (DynamicObject entry : taskColl) {
                String entryId = entry.getString("id");
                String taskId = entry.getString("tasktype.id");
                entryIdRefTaskIdMap.put(entryId, taskId);
                // Two entries with the same task type get separate entry ids but the same count.
                Set<String> entryIdSet = billRefEntryIdMap.getOrDefault(billId, new HashSet<>());
                entryIdSet.add(entryId);
                billRefEntryIdMap.put(billId, entryIdSet);
                entryIdRefNameMap.put(entryId, entry.getString("tasktype.name"));
                entryIdRefFormIdMap.put(entryId, billTypeDy.getString("id"));
                int typeNum = 0;
                if (typeMap != null) {
                    typeNum = typeMap.getOrDefault(entry.getLong("tasktype.id"), 0);
                }
                entryIdRefNumMap.put(entryId, typeNum);
            }
        }

    }

    /**
     * Sorts the bill types into pending, completed and rule sets, computes each class's direct
     * count, then rolls descendant counts up into each shown non-leaf first-level class. The
     * counts are merged into the classRefNumMap field, and the union of the three sets is returned
     * for buildClassRefBill.
     */
    private Set<DynamicObject> buildClassNum(List<DynamicObject> level1, DynamicObject[] classArr, Map<Long, Map<Long, Integer>> shareTaskMap) {
        Map<Long, Integer> leafRefNumMap = new HashMap<>();
        Set<DynamicObject> processTaskBill =  new HashSet<>();
        Set<DynamicObject> comTaskBill = new HashSet<>();
        Set<DynamicObject> ruleTaskBill = new HashSet<>();

        LOG.info("TaskPoolService.buildClassNum c1={}", System.currentTimeMillis());
        // 先生成 处理中、已完结、分配规则 的任务单据
        getTaskBill(processTaskBill, comTaskBill, ruleTaskBill, leafRefNumMap, shareTaskMap);
        LOG.info("TaskPoolService.buildClassNum c2={}", System.currentTimeMillis());
        Map<String, Integer> classRefNumMap = buildClassNum(processTaskBill, comTaskBill, ruleTaskBill, leafRefNumMap, classArr);
        LOG.info("TaskPoolService.buildClassNum c3={}", System.currentTimeMillis());
        // 只需要循环一级节点，子级一级节点递归会计算
        for (DynamicObject classDy : level1) {
            String id = classDy.getString("id");
            // Leaf first-level classes already hold their direct count, and hidden ones stay out
            // of the tree, so neither needs a roll-up.
            if (!showClassSet.contains(id) || classDy.getBoolean("isleaf")) {
                continue;
            }
            calNum(showClassSet, classDy, classRefNumMap);
        }
        // The local map shadows the field; putAll merges into the field and keeps any root entry
        // that buildTree stored earlier.
        this.classRefNumMap.putAll(classRefNumMap);

        Set<DynamicObject> allTaskBill = new HashSet<>();
        allTaskBill.addAll(processTaskBill);
        allTaskBill.addAll(comTaskBill);
        allTaskBill.addAll(ruleTaskBill);
        return allTaskBill;
    }

    /**
     * Rolls child counts up into a non-leaf class: the class ends up with its own direct count
     * plus the sum returned by its children, and returns that total. Example: own 2, children
     * returning 3 and 4, so the map gets 9 and the call returns 9. Hidden classes contribute 0.
     */
    private int calNum(Set<String> showClassSet, DynamicObject classDy, Map<String, Integer> classRefNumMap) {
        String id = classDy.getString("id");
        if (!showClassSet.contains(id)) {
            return 0;
        }
        // Children are found through parent links in classRefMap, not through the isleaf flag.
        List<DynamicObject> childClassList = classRefMap.get(id);
        // 递归算子级的
        if (childClassList != null && !childClassList.isEmpty()) {
            int sum = 0;
            for (DynamicObject childClassDy : childClassList) {
                sum += calNum(showClassSet, childClassDy, classRefNumMap);
            }
            // 计算完毕之后需要+自己本身的任务单据数量（有可能不是叶子集单任务）
            Integer curNum = classRefNumMap.getOrDefault(id, 0);
            classRefNumMap.put(id, curNum + sum);
            return curNum + sum;
        } else {
            Integer num = classRefNumMap.get(id);
            return num == null ? 0 : num;
        }
    }

    /**
     * Computes the direct count per class. Only pending bill types add their summed count.
     * Completed and rule bill types add 0 but still create an entry and make their class and its
     * ancestors shown. Example: pending bill types X (3) and Y (2) in class C plus a completed
     * bill type in class D give C=5 and D=0. Bill types without a class go to notClassSet instead.
     */
    private Map<String, Integer> buildClassNum(Set<DynamicObject> processTaskBill, Set<DynamicObject> comTaskBill, Set<DynamicObject> ruleTaskBill, Map<Long, Integer> leafRefNumMap, @NotNull DynamicObject[] classArr) {
        // 先构建key:子集单分类id,value:父级集单分类id
        Map<String, String> classIdRefMap = new HashMap<>(classArr.length);
        for (DynamicObject classDy : classArr) 
        {
            classIdRefMap.put(classDy.getString("id"), classDy.getString("parent.id"));
        }
        Map<String, Integer> classRefNumMap = new HashMap<>(processTaskBill.size());
        for (DynamicObject dy : processTaskBill) {
            // leafRefNumMap holds the pending total per bill type, computed in getTaskBill.
            Integer num = leafRefNumMap.getOrDefault(dy.getLong("id"), 0);
            String classId = dy.getString("group.id");
            if (classId == null) {
                // 没有分类的集单类型 存 notClassSet
                notClassSet.add(dy.getString("id"));
                continue;
            }
            Integer classNum = classRefNumMap.getOrDefault(classId, 0);
            classNum += num;
            classRefNumMap.put(classId, classNum);
            addClassId(classId, classIdRefMap);
        }
        for (DynamicObject dy : comTaskBill) {
            String classId = dy.getString("group.id");
            if (classId == null) {
                // 没有分类的集单类型 存 notClassSet
                notClassSet.add(dy.getString("id"));
                continue;
            }
            Integer classNum = classRefNumMap.getOrDefault(classId, 0);
            classRefNumMap.put(classId, classNum);
            addClassId(classId, classIdRefMap);
        }
        for (DynamicObject dy : ruleTaskBill) {
            String classId = dy.getString("group.id");
            if (classId == null) {
                // 没有分类的集单类型 存 notClassSet
                notClassSet.add(dy.getString("id"));
                continue;
            }
            Integer classNum = classRefNumMap.getOrDefault(classId, 0);
            classRefNumMap.put(classId, classNum);
            addClassId(classId, classIdRefMap);
        }
        return classRefNumMap;
    }

    /**
     * Marks classId as shown, then follows parent links to mark each ancestor. It stops at a class
     * whose parent id is empty or is not among the loaded classes, because the lookup then gives
     * null.
     */
    private void addClassId(String classId, Map<String, String> classIdRefMap) {
        showClassSet.add(classId);
        String parentClassId = classIdRefMap.get(classId);
        if (StringUtils.isEmpty(parentClassId)) {
            return;
        }
        addClassId(parentClassId, classIdRefMap);
    }

    /**
     * Loads every bill type the user has pending tasks for, completed tasks for, or can be
     * assigned through a distribution rule. Each one goes into one of the three sets, checked in
     * that order: pending, then completed, then rule. Rule-only bill types whose effective flag is
     * "0" are dropped. Also fills leafRefNumMap with the pending total per bill type; for example
     * {T1:2, T2:3} gives 5.
     */
    private void getTaskBill(Set<DynamicObject> processTaskBill, Set<DynamicObject> comTaskBill, Set<DynamicObject> ruleTaskBill, Map<Long, Integer> leafRefNumMap, Map<Long, Map<Long, Integer>> shareTaskMap) {
        Set<Long> processBillIdSet = new HashSet<>(shareTaskMap.size());
        LOG.info("TaskPoolService.getTaskBill d1={}", System.currentTimeMillis());
        //遍历获得所有的任务单据的billtypeid,要查询的总数量
        Set<Map.Entry<Long, Map<Long, Integer>>> entries = shareTaskMap.entrySet();
        for (Iterator<Map.Entry<Long, Map<Long, Integer>>> iteratorBill = entries.iterator(); iteratorBill.hasNext(); ) {
            Map.Entry<Long, Map<Long, Integer>> next = iteratorBill.next();
            Long billTypeId = next.getKey();
            processBillIdSet.add(billTypeId);
            Integer num  = leafRefNumMap.getOrDefault(billTypeId, 0);
            Map<Long,Integer> typeMap = next.getValue();
            if(typeMap != null)
            {
                Set<Map.Entry<Long, Integer>> typeEntries = typeMap.entrySet();
                for (Iterator<Map.Entry<Long, Integer>> iteratorType = typeEntries.iterator(); iteratorType.hasNext(); )
                {
                    Integer typeNum =iteratorType.next().getValue();
                    num+=typeNum;
                }
            }
            leafRefNumMap.put(billTypeId,num);
        }
        LOG.info("TaskPoolService.getTaskBill d2={}", System.currentTimeMillis());
        // 已完结
        Set<Long> comBillIdSet = new HashSet<>();
        getComBillId(comBillIdSet);
        LOG.info("TaskPoolService.getTaskBill d3={}", System.currentTimeMillis());
        Set<Long> ruleBillIdSet = getRuleTaskBill();
        LOG.info("TaskPoolService.getTaskBill d4={}", System.currentTimeMillis());

        Set<Long> allBillIdSet = new HashSet<>();
        allBillIdSet.addAll(processBillIdSet);
        allBillIdSet.addAll(comBillIdSet);
        allBillIdSet.addAll(ruleBillIdSet);
        // A single load covers the union of all three id sets, and the checks below sort each
        // record back into one set.
        QFilter billIdQFilter = new QFilter("id", "in", allBillIdSet);
        DynamicObject[] taskBillArr = BusinessDataServiceHelper.load("task_taskbill", "id,name,effective,enable,group,bindbill,taskpool.id,entryentity.tasktype", new QFilter[]{billIdQFilter});
        // If nothing loads, all three sets stay empty and no class becomes shown.
        if (taskBillArr == null || taskBillArr.length == 0) {
            return;
        }
        LOG.info("TaskPoolService.getTaskBill d5={}", System.currentTimeMillis());
        for (DynamicObject taskBillDy : taskBillArr) {
            long taskBillId = taskBillDy.getLong("id");
            if (processBillIdSet.contains(taskBillId)) {
                processTaskBill.add(taskBillDy);
                continue;
            }
            if (comBillIdSet.contains(taskBillId)) {
                comTaskBill.add(taskBillDy);
                continue;
            }
            if (ruleBillIdSet.contains(taskBillId)) {
                if ("0".equals(taskBillDy.getString("effective"))) {
                    continue;
                }
                ruleTaskBill.add(taskBillDy);
            }
        }
    }

    /**
     * Collects distinct bill type ids from the user's task history in this center, leaving out
     * rows with a quality sample library id. Null and 0 ids are skipped. A query error is logged,
     * and the set keeps whatever was read before it.
     */
    private void getComBillId(Set<Long> comBillIdSet) {
        String algoKey = this.getClass().getName() + ".getComBillId";
        String sql = "select fbilltypeid from t_tk_taskhistory WHERE FSscID = ? AND FPersonID = ?  AND fqualitysamplelibraryid = 0  group by fbilltypeid";
        DBRoute dbRoute = getDb();
        try (DataSet rows = DB.queryDataSet(algoKey, dbRoute, sql, new Object[]{sscId, RequestContext.get().getCurrUserId()})) {
            while (rows.hasNext()) {
                Row row = rows.next();

                Long billType = row.getLong("fbilltypeid");
                if (billType != null && billType != 0) {
                    comBillIdSet.add(billType);
                }
            }
        } catch (Exception exception) {
            LOG.error("TaskPoolService.getComBillId error", exception);
        }
    }

    /**
     * Finds user groups of this center with status C that list the current user. Then it finds
     * rules of the center with status C and enable "1" that name one of those groups, and returns
     * the bill type ids on their entries. Rules whose task type has qualityjudge "1" are skipped.
     * An empty set is returned as soon as a step finds nothing.
     */
    private Set<Long> getRuleTaskBill() {
        // 根据当前用户找到对应的用户组
        QFilter sscOrg = new QFilter("createorg", "=", sscId);
        sscOrg.and(new QFilter("entryentity.userfield", "=", RequestContext.get().getCurrUserId()));
        sscOrg.and(new QFilter("status", "=", "C"));
        String algoKey = this.getClass().getName() + ".getRuleTaskBill";
        DataSet ruleData = QueryServiceHelper.queryDataSet(algoKey, "task_usergroup", "id", new QFilter[]{sscOrg}, null);
        if (ruleData == null) {
            return new HashSet<>();
        }
        Set<Long> userGroupSet = new HashSet<>();
        // try-with-resources closes the data set once the ids are copied out.
        try (DataSet ds = ruleData) {
            for (Iterator<Row> iterator = ds.iterator(); iterator.hasNext(); ) {
                Row next = iterator.next();
                userGroupSet.add(next.getLong("id"));
            }
        }
        if (userGroupSet.isEmpty()) {
            return new HashSet<>();
        }
        QFilter disRuleQFilter = new QFilter("ssccenter", "=", sscId);
        disRuleQFilter.and(new QFilter("entryentity1.usergroup", "in", userGroupSet));
        disRuleQFilter.and(new QFilter("status", "=", "C"));
        disRuleQFilter.and(new QFilter("enable", "=", "1"));
        DynamicObject[] disRuleArr = BusinessDataServiceHelper.load("task_disrule", "id,tasktype,entryentity.billtype", new QFilter[]{disRuleQFilter});
        if (disRuleArr == null || disRuleArr.length == 0) {
            LOG.info("TaskPoolService_getDisTaskBill disRuleArr is null");
            return new HashSet<>();
        }
        Set<Long> billIdSet = new HashSet<>();
        for (DynamicObject disRuleDy : disRuleArr) {
            String qualityJudge = disRuleDy.getString("tasktype.qualityjudge");
            if ("1".equals(qualityJudge)) {
                continue;
            }
            DynamicObjectCollection entryColl = disRuleDy.getDynamicObjectCollection("entryentity");
            for (DynamicObject entry : entryColl) {
                DynamicObject billTypeDy = entry.getDynamicObject("billtype");
                if (billTypeDy == null) {
                    continue;
                }
                // 集单类型id
                billIdSet.add(billTypeDy.getLong("id"));
            }
        }
        return billIdSet;
    }

    private DynamicObject[] getAllMyTaskBill() {
        return BusinessDataServiceHelper.load("task_task", "id,tasktypeid,billtype", new QFilter[]{getProcessQFilter()});
    }

    /**
     * Counts pending tasks (pool type "1") of the user in this center whose quality sample library
     * id is above 0. On a query error it logs and returns 0.
     */
    private int getQiTask() {
        int sum = 0;
        String algoKey = this.getClass().getName() + ".getQiTask";
        String sql = "select count(1) num from T_TK_TASK WHERE FSscID = ? AND FPersonID = ? AND FPoolType = ?   AND fqualitysamplelibraryid > 0 ";
        DBRoute dbRoute = getDb();
        try (DataSet rows = DB.queryDataSet(algoKey, dbRoute, sql, new Object[]{sscId, RequestContext.get().getCurrUserId(), "1"})) {
            if (rows.hasNext()) {
                sum = rows.next().getInteger("num");
            }
        } catch (Exception exception) {
            LOG.error("TaskPoolService.getQiTask error", exception);
        }
        return sum;
    }

    /**
     * Sends raw SQL to the database route of the task_task entity.
     */
    private DBRoute getDb() {
        IDataEntityType dataEntityType = BusinessDataServiceHelper.newDynamicObject("task_task").getDataEntityType();
        return DBRoute.of(dataEntityType.getDBRouteKey());
    }

    /**
     * Counts pending tasks without a quality sample library id into shareTaskMap, grouped by bill
     * type and task type, and returns the grand total. Example rows (B1,T1,2), (B1,T2,3),
     * (B2,T1,1) give {B1:{T1:2,T2:3}, B2:{T1:1}} and a total of 6. Rows with a null bill type are
     * left out of both, and a null count adds 0. On a query error the rows read so far stay and
     * the error is logged.
     */
    private int getAllShareTask(Map<Long, Map<Long, Integer>> shareTaskMap) {
        int sum = 0;
        String algoKey = this.getClass().getName() + ".getAllShareBill";
        String sql = "select fbilltypeid,ftasktypeid,count(1) num from T_TK_TASK WHERE FSscID = ? AND FPersonID = ? AND FPoolType = ?   AND fqualitysamplelibraryid = 0 group by fbilltypeid,ftasktypeid";
        DBRoute dbRoute = getDb();
        try (DataSet rows = DB.queryDataSet(algoKey, dbRoute, sql, new Object[]{sscId, RequestContext.get().getCurrUserId(), "1"})) {
            while (rows.hasNext()) {
                Row row = rows.next();
                Long billType = row.getLong("fbilltypeid");
                if (billType != null) {
                    Long taskType = row.getLong("ftasktypeid");
                    Integer num = row.getInteger("num");
                    if (num == null) {
                        num = 0;
                    }
                    // getOrDefault followed by put creates the inner map on a bill type's first
                    // row and reuses it after that.
                    Map<Long, Integer> typeNumMap = shareTaskMap.getOrDefault(billType, new HashMap<>());
                    typeNumMap.put(taskType, num);
                    shareTaskMap.put(billType, typeNumMap);
                    sum += num;
                }
            }
        } catch (Exception exception) {
            LOG.error("TaskPoolService.getAllShareTask error", exception);
        }
        return sum;
    }

    /**
     * Pending-pool filter for the current user in this center.
     */
    private QFilter getProcessQFilter() {
        QFilter commonQFilter = getCommonQFilter();
        commonQFilter.and(new QFilter("pooltype", "=", TaskPoolTypeEnum.PROCESSING.getValue()));
        return commonQFilter;
    }

    /**
     * Builds a new filter on each call, so the and() calls that callers add to it do not carry
     * over between queries.
     */
    private QFilter getCommonQFilter() {
        QFilter sscOrg = new QFilter("sscid", "=", sscId);
        Object currUserId = RequestContext.get().getCurrUserId();
        sscOrg.and(new QFilter("personid", "=", currUserId));
        return sscOrg;
    }

    /**
     * Chooses type from pending counts and, where one side has nothing pending, from whether that
     * side has completed history. Example: 5 shared and 0 qi pending with qi history gives 0 (both
     * branches, qi shown without a count); without qi history it gives 2. When neither side has
     * pending tasks it returns 0 and type follows history alone: both gives 0, only qi gives 1,
     * only shared gives 2, none gives -1. Otherwise it returns the pending qi count.
     */
    private int initShowInfo(int shareTaskNum) {
        int qiTaskNum = getQiTask();
        if (shareTaskNum == 0 && qiTaskNum ==0) {
            // 都没有待处理的任务，判断是否有历史的企标任务、集单任务
            boolean haveQi = existComQiTask();
            boolean haveShare = existComShareTask();
            String type = "0";
            if (!haveQi && !haveShare) {
                type = "-1";
            } else if (haveQi && !haveShare) {
                type = "1";
            } else if (!haveQi && haveShare) {
                type = "2";
            }
            this.type = type;
            return 0;
        }

        if (qiTaskNum == 0) {
            boolean existComQiTask = existComQiTask();
            if (existComQiTask) {
                this.type = "0";
            } else {
                this.type = "2";
            }
        } else if (shareTaskNum == 0) {
            boolean existComShareTask = existComShareTask();
            if (existComShareTask) {
                this.type = "0";
            } else {
                this.type = "1";
            }
        } else {
            this.type = "0";
        }
        return qiTaskNum;
    }

    /**
     * Completed-pool history rows whose task type has qualityjudge "1".
     */
    private boolean existComQiTask() {
        QFilter commonQFilter = getCommonQFilter();
        commonQFilter.and(new QFilter("pooltype", "=", TaskPoolTypeEnum.COMPLETE.getValue()));
        QFilter qi = new QFilter("tasktypeid.qualityjudge", "=", "1");
        return QueryServiceHelper.exists("task_taskhistory", new QFilter[]{commonQFilter, qi});
    }

    /**
     * Completed-pool history rows whose task type has a qualityjudge other than "1".
     */
    private boolean existComShareTask() {
        QFilter commonQFilter = getCommonQFilter();
        commonQFilter.and(new QFilter("pooltype", "=", TaskPoolTypeEnum.COMPLETE.getValue()));
        QFilter notQi = new QFilter("tasktypeid.qualityjudge", "!=", "1");
        return QueryServiceHelper.exists("task_taskhistory", new QFilter[]{commonQFilter, notQi});
    }

    /**
     * Counts the given records whose task type has qualityjudge "1"; an empty array gives 0.
     */
    public int getQiTask(DynamicObject[] taskBillColl) {
        List<DynamicObject> qiTask = Arrays.stream(taskBillColl).filter(task -> "1".equals(task.getString("tasktypeid.qualityjudge"))).collect(Collectors.toList());
        return qiTask.size();
    }

    /**
     * Groups classes by parent id, using the shared key for parentless ones. Each list keeps load
     * order, which becomes sibling order in the tree.
     */
    private void buildTaskBillTypeRefMap(DynamicObject[] classArr, String shareKey, Set<DynamicObject> leafSet) {
        for (DynamicObject taskBillTypeDy : classArr) {
            String key = getParent(taskBillTypeDy, shareKey);
            List<DynamicObject> childClassList = classRefMap.getOrDefault(key, new ArrayList<>());
            childClassList.add(taskBillTypeDy);
            classRefMap.put(key, childClassList);
            if (taskBillTypeDy.getBoolean("isleaf")) {
                leafSet.add(taskBillTypeDy);
            }
        }
    }

    /**
     * Returns the parent class id, or shareKey when the class has no parent.
     */
    private String getParent(DynamicObject taskBillTypeDy, String shareKey) {
        String key = shareKey;
        DynamicObject parent = taskBillTypeDy.getDynamicObject("parent");
        if (parent != null) {
            key = parent.getString("id");
        }
        return key;
    }

    /**
     * Loads the classes of this center with status C, oldest modification first; that order
     * becomes sibling order in the tree.
     */
    private DynamicObject[] getBillClass() {
        QFilter sscOrg = new QFilter("ssccenter", "=", sscId);
        QFilter status = new QFilter("status", "=", "C");
        status.and(sscOrg);
        return BusinessDataServiceHelper.load("task_billclassify", "id,number,name,level,parent,isleaf",
                new QFilter[]{status}, " modifytime asc");
    }

    /**
     * Resets the text to the bare label first, so the count is never appended twice; a total of 0
     * keeps the bare label.
     */
    private void setRootNodeNumOfAll(TreeNode node, int num) {
        node.setText(TaskPoolKDStringHelper.all());
        if (num == 0) {
            node.setIsOpened(false);
            return;
        }
        node.setIsOpened(true);
        node.setText(TaskPoolKDStringHelper.all() + "（" + num + "）");
    }

    /**
     * Appends the count in full-width parentheses and opens the node, so a name with 7 becomes
     * name（7）. A null text is treated as empty first. A count of 0 only closes the node and leaves
     * the text as it is, including any count added earlier.
     */
    private void setNodeNum(TreeNode node, int num) {
        if (num == 0) {
            node.setIsOpened(false);
            return;
        }
        node.setIsOpened(true);
        String text = node.getText();
        text = null == text ? "" : text;
        node.setText(text + "（" + num + "）");
    }

    /**
     * The getters return the live maps filled by buildTree, not copies, and the setters replace
     * them outright.
     */
    public Map<String, String> getBillRefFormIdMap() {
        return billRefFormIdMap;
    }

    public void setBillRefFormIdMap(Map<String, String> billRefFormIdMap) {
        this.billRefFormIdMap = billRefFormIdMap;
    }

    public Map<String, Integer> getClassRefNumMap() {
        return classRefNumMap;
    }

    public void setClassRefNumMap(Map<String, Integer> classRefNumMap) {
        this.classRefNumMap = classRefNumMap;
    }

    public Map<String, String> getEntryIdRefTaskIdMap() {
        return entryIdRefTaskIdMap;
    }

    public void setEntryIdRefTaskIdMap(Map<String, String> entryIdRefTaskIdMap) {
        this.entryIdRefTaskIdMap = entryIdRefTaskIdMap;
    }

    public Map<String, Set<String>> getBillRefEntryIdMap() {
        return billRefEntryIdMap;
    }

    public void setBillRefEntryIdMap(Map<String, Set<String>> billRefEntryIdMap) {
        this.billRefEntryIdMap = billRefEntryIdMap;
    }

    public Map<String, String> getEntryIdRefFormIdMap() {
        return entryIdRefFormIdMap;
    }

    public void setEntryIdRefFormIdMap(Map<String, String> entryIdRefFormIdMap) {
        this.entryIdRefFormIdMap = entryIdRefFormIdMap;
    }

    /**
     * Holds "0" until buildTree runs, then one of -1, 0, 1 or 2.
     */
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
