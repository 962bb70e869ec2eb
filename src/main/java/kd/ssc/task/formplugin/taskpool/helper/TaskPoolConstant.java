/*
 * Holds string constants for the task pool pages: form ids of the task pages, page parameter keys,
 * page-cache keys, keys describing the detail being shown, and fixed tree node ids for
 * quality-inspection and shared tasks. Fields in an interface are implicitly public, static and
 * final, so the modifiers written here change nothing.
 */
package kd.ssc.task.formplugin.taskpool.helper;

public interface TaskPoolConstant {

    /**
     * Form ids of the task pool pages.
     */
    public static final String PAGE_MY_TASK = "task_task";
    public static final String PAGE_TASK_TASKHISTORY = "task_taskhistory";
    public static final String PAGE_TASK_TASKTYPE = "task_tasktype";
    public static final String PAGE_TASK_BILLCLASSIFY = "task_billclassify";
    public static final String PAGE_TASK_TASKBILL = "task_taskbill";
    public static final String PAGE_TASK_USERGROUP = "task_usergroup";
    public static final String PAGE_TASK_DISRULE = "task_disrule";


    /**
     * 页面参数key
     */
    public static final String CUS_SSCID = "sscid";
    public static final String CUS_TASKTYPE = "tasktype";
    public static final String CUS_TAB = "tab";


    /**
     * FILE_SSCID has the same value as CUS_SSCID, so both name one and the same key wherever they
     * are used.
     */
    public static final String FILE_SSCID = "sscid";
    public static final String KEY_TABAP = "tabap";

    //菜单区树分组的KEY
    public static final String KEY_TREEVIEW = "treeview";


    //页签区分组的KEY
    public static final String KEY_PROCESS = "process";
    public static final String KEY_COMPLETED = "completed";

    //缓存列表页面ID的KEY
    public static final String CACHE_LISTPAGEID_TASKPOOL = "sscdytaskpoollistpagecache";

    //缓存当前切换的tab的KEY
    public static final String CACHE_TAB_TASKPOOL = "sscdytaskpooltabcache";

    //缓存当前切换的SSCID的KEY
    public static final String CACHE_SSCID_TASKPOOL = "sscdytaskpoolsscidcache";

    //缓存当前树的NODEID
    public static final String CACHE_NODEID_TASKPOOL = "sscdytaskpoolnodeidcache";


    /**
     * These cache_ keys are spelled differently from the sscdytaskpool cache keys above; a value
     * stored under one key is read back only through the identical string.
     */
    public static final String CACHE_BILLREFFORMID = "cache_billRefFormId";

    public static final String CACHE_ENTRYIDREFFORMID = "cache_entryIdRefFormId";

    public static final String CACHE_TYPE = "cache_type";

    public static final String CACHE_PROCESSNUM = "cache_processnum";

    public static final String CACHE_ENTRYREFTASKID = "cache_entryreftaskid";

    /**
     * Every show key starts with "show"; KEY_TAB further down maps to "showtab" and so belongs to
     * this set despite its name.
     */
    public static final String KEY_SHOWNODEID = "shownodeid";

    public static final String KEY_SHOWTYPE = "showtype";

    public static final String KEY_SHOWFORMID = "showformid";

    public static final String KEY_SHOWSSCID = "showsscid";

    public static final String KEY_SHOWBILLCLASSID = "showbillclassid";

    public static final String KEY_SHOWTASKTYPEID = "showtasktypeid";


    public static final String KEY_SHOWBILLTYPE = "showbilltype";

    public static final String KEY_SHOWPOOLTYPE = "showpooltype";


    /**打开明细页签*/
    public static final String KEY_TAB = "showtab";



    //质检的ID
    public static final String NODEID_QI = "10001";
    //共享的ID
    public static final String NODEID_SHARE = "10002";

}
