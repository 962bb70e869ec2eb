/*
 * Carries the objects that each filter service needs: the filter column it rewrites, the page
 * cache it reads center and group ids from, the form view used for messages and show parameters,
 * an optional filter container, and the app id. Both constructors read the app id from the view's
 * show parameters, so formView must be non-null when the object is built. The filter container is
 * set only by the four-argument constructor and is null otherwise.
 */
package kd.ssc.task.service.filter.dto;

import kd.bos.filter.CommonFilterColumn;
import kd.bos.filter.FilterContainer;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;

public class CommonFilterDTO {
    /* 过滤列 */
    private CommonFilterColumn commonFilterColumn;
    /* 缓存 */
    private IPageCache pageCache;
    /* 视图 */
    private IFormView formView;
    /* 过滤容器 */
    private FilterContainer fc;
    /* 应用ID */
    private String appId;

    /**
     * Permission flag; it is true unless setRight(false) has been called.
     */
    public boolean isRight() {
        return isRight;
    }

    public void setRight(boolean right) {
        isRight = right;
    }

    /* 是否有权限，默认为true(有权限) */
    private boolean isRight =true;

    public CommonFilterDTO(CommonFilterColumn commonFilterColumn, IPageCache pageCache, IFormView formView) {
        this.commonFilterColumn = commonFilterColumn;
        this.pageCache = pageCache;
        this.formView = formView;
        // The app id is copied once here, so a later setFormView does not change it. Use setAppId
        // to replace it.
        this.appId = formView.getFormShowParameter().getAppId();
    }
    /**
     * Same as the three-argument constructor, plus the filter container.
     */
    public CommonFilterDTO(CommonFilterColumn commonFilterColumn, IPageCache pageCache, IFormView formView,FilterContainer fc) {
        this.commonFilterColumn = commonFilterColumn;
        this.pageCache = pageCache;
        this.formView = formView;
        this.fc = fc;
        this.appId = formView.getFormShowParameter().getAppId();
    }

    public CommonFilterColumn getCommonFilterColumn() {
        return commonFilterColumn;
    }

    public void setCommonFilterColumn(CommonFilterColumn commonFilterColumn) {
        this.commonFilterColumn = commonFilterColumn;
    }

    public IPageCache getPageCache() {
        return pageCache;
    }

    public void setPageCache(IPageCache pageCache) {
        this.pageCache = pageCache;
    }

    public IFormView getFormView() {
        return formView;
    }

    public void setFormView(IFormView formView) {
        this.formView = formView;
    }

    public FilterContainer getFc() {
        return fc;
    }

    public void setFc(FilterContainer fc) {
        this.fc = fc;
    }
    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }
}
