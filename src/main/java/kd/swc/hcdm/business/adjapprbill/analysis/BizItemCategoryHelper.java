/*
 * Builds the parameter that opens the platform import start form, "bos_importstart", as a modal
 * dialog from a list view. It copies the list's app, form and bill type ids into custom parameters
 * and links the dialog to the current page. It then loads the dialog's form config through
 * reflection and replaces the first configured plugin with the caller's import start plugin class.
 */
package kd.swc.hcdm.business.adjapprbill.analysis;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.plugin.Plugin;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.ReflectionUtils;

public class BizItemCategoryHelper {

    private static final Log LOGGER = LogFactory.getLog(BizItemCategoryHelper.class);

    public static FormShowParameter showParamImportStart(IFormView view, String listName,
        String downloadPluginPath, String importStartPluginPath) {

        // Passes a null batch import plugin, so no "ImportPlugin" parameter is added.
        return showParamImportStart(view, listName, downloadPluginPath, importStartPluginPath, null);
    }

    public static FormShowParameter showParamImportStart(IFormView view, String listName,
        String downloadPluginPath, String importStartPluginPath, final String batchImportPluginPath) {

        // 上层界面
        FormShowParameter showParam = view.getFormShowParameter();
        // The casts below require the current view's show parameter to be a ListShowParameter; any
        // other type throws ClassCastException.
        Map<String, Object> params = new HashMap<String, Object>(6);
        // 复制服务应用id
        params.put("ServiceAppId", showParam.getServiceAppId());
        // 设置列表上传的权限
        params.put("CheckRightAppId", "hcdm");
        // 单据表单id
        params.put("BillFormId", ((ListShowParameter)showParam).getBillFormId());
        params.put("ListName", listName);
        // 动态表单权限用
        params.put("BillTypeId", ((ListShowParameter)showParam).getBillTypeId());
        // 插件类全名称（引用list插件和平台一致）
        params.put("CustPlugin", downloadPluginPath);
        params.put("RealPermissionEntityId", ((ListShowParameter)showParam).getBillFormId());

        // 有批量导入插件时设置导入插件
        if (StringUtils.isNotBlank(batchImportPluginPath)) {
            // The key is set only for a non-blank path, so the dialog's default import handling
            // applies otherwise.
            params.put("ImportPlugin", batchImportPluginPath);
        }

        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("bos_importstart");
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        showParameter.setCustomParams(params);
        // 这个id为当前界面的pageId,这样导入弹窗会与当前界面在同一个会话中，导出、下载、错误报告均需要的该参数
        showParameter.setParentPageId(view.getFormShowParameter().getPageId());

        // 通过反射加载表单配置，再替换第一个插件
        try {
            // The form config is loaded from metadata through reflection before its plugin list is
            // edited. A failure here is only logged, and execution continues to the replacement
            // below.
            Method getFormConfigFromMeta = FormShowParameter.class.getDeclaredMethod("getFormConfigFromMeta");
            ReflectionUtils.makeAccessible(getFormConfigFromMeta);
            getFormConfigFromMeta.invoke(showParameter);
        } catch (Exception e) {
            LOGGER.error(e.getMessage());
        }
        Plugin plugin = new Plugin();
        plugin.setDynamicPlugin(true);
        plugin.setClassName(importStartPluginPath);
        // Index 0 is overwritten in place, so the loaded config must already hold at least one
        // plugin.
        showParameter.getFormConfig().getPlugins().set(0, plugin);

        return showParameter;
    }

}
