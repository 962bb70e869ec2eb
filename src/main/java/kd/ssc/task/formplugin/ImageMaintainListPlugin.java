/*
 * Runs four list operations on bill image records once the platform reports they succeeded:
 * re-syncing the selected records to EAS, deleting their images after a confirmation, testing the
 * connection to the image server, and opening the image viewer for a record. The sync, delete and
 * view paths each turn a selected row's primary key into a field map through buildMessageMap,
 * which reads the matching task_billimagemap row. Deletion takes two steps: deleteImage only opens
 * a confirm box with callback id "delete_image", and confirmCallBack does the deleting when that
 * box returns Yes. The connection test reads an enabled bas_imageconfig row and opens a socket to
 * its IP and port.
 */
package kd.ssc.task.formplugin;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;

import javax.net.SocketFactory;
import javax.net.ssl.SSLSocketFactory;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.filter.events.SetFilterContainerFlatEvent;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.image.pojo.ViewImageVo;
import kd.bos.list.IListView;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.image.ImageServiceHelper;
import kd.bos.util.JSONUtils;
import kd.bos.util.StringUtils;

public class ImageMaintainListPlugin extends AbstractListPlugin {

	private static final Log log = LogFactory.getLog(ImageMaintainListPlugin.class);

	public void filterContainerSetFlat(SetFilterContainerFlatEvent args) {
		// Passes false to setNewFilter on every flat-layout event raised for the list's filter
		// container.
		args.setNewFilter(false);
	}


	/**
	 * 操作后处理
	 */
	@Override
	public void afterDoOperation(final AfterDoOperationEventArgs e) {
		String key = e.getOperateKey();
		// Only an operation with a non-null, successful result is dispatched, and keys other than
		// the four below are ignored.
		if((e.getOperationResult()!=null)&&(e.getOperationResult().isSuccess())){
			if("imagesync".equals(key)){
				this.syncImageToEAS();
			}else if("deleteimage".equals(key)){
				this.deleteImage();
			}else if("pingtest".equals(key)){
				this.pingtest();
			}else if("viewphoto".equals(key)){
				this.viewPhoto();
			}
		}
	}

	/**
	 * 查看影像
	 */
	private void viewPhoto() {
		/*
		 * 获取列表页面对象
		 */
		IListView list = (IListView) getView();
		/*
		 * 获取所有选中行集合
		 */
		ListSelectedRowCollection selectrows = list.getSelectedRows();
		// 判断选中行数目
		if (selectrows.size() < 1) {
			getView().showTipNotification(
					ResManager.loadKDString("请选择一条数据。", "ImageMaintainListPlugin_0", "ssc-task-formplugin", new Object[0]));
		} else {
			// Only the first selected row is viewed, even when several are selected; if its image
			// record is missing, the map is empty and billId is null.
			Map map = buildMessageMap(selectrows.get(0).getPrimaryKeyValue());
			String billId = (String)map.get("billid");

			//调用组件查看影像
			ViewImageVo viewImageVo = new ViewImageVo();
			viewImageVo.setBillId(billId);
			// The viewer request carries the current user's id and name from the request context.
			viewImageVo.setUserId(RequestContext.get().getUserId());
			viewImageVo.setUserName(RequestContext.get().getUserName());
			// The helper returns a value object; a non-empty URL is opened, and otherwise its
			// message is shown as a tip.
			viewImageVo = ImageServiceHelper.viewPhoto(viewImageVo);

			//如果有访问地址则跳转页面，否则弹框提示异常信息
			if(StringUtils.isNotEmpty(viewImageVo.getUrl())){
				getView().openUrl(viewImageVo.getUrl());
			}else {
				getView().showTipNotification(viewImageVo.getMessage());
			}
		}
	}

	/**
	 * 测试影像服务器连接
	 */
	private void pingtest(){
		// Only configurations whose enable value is "A" are considered; a null result means none
		// matched, so the test stops with a tip.
		DynamicObject imageconfig = QueryServiceHelper.queryOne("bas_imageconfig", "number,imagesystermip,imageport",
				new QFilter[]{ new QFilter("enable", "=", "A")});
		if(imageconfig == null){
			getView().showTipNotification(
					ResManager.loadKDString("影像系统配置已被禁用，请联系管理员启用相应的配置。",
							"ImageMaintainListPlugin_5", "ssc-task-formplugin",  new Object[0]));
			return;
		}
		String number = imageconfig.getString("number"),imagesystermip = imageconfig.getString("imagesystermip"),
			imageport = imageconfig.getString("imageport");
		Socket socket = null;
		try {
			// The socket comes from the default SSL socket factory and is connected without a
			// timeout argument; since nothing is read or written, no TLS handshake starts, so
			// success means the TCP connection opened.
			SocketFactory socketfactory = SSLSocketFactory.getDefault();
			socket = socketfactory.createSocket();
			socket.connect(new InetSocketAddress(imagesystermip, Integer.parseInt(imageport)));
		} catch (IOException e) {
			// The failure tip names the system number, IP, port and the exception message, and is
			// shown with the same 5000 argument as the success message.
			getView().showTipNotification(String.format(
					ResManager.loadKDString("影像服务器连接失败。影像系统：“%1$s”，IP：“%2$s”，端口：“%3$s”，异常原因：“%4$s”。",
							"ImageMaintainListPlugin_6", "ssc-task-formplugin",  new Object[0]),
					number, imagesystermip, imageport, e.getMessage()
					), 5000);
			// Returning here skips the success message, while the finally block still closes the
			// socket.
			return;
		}finally {
			// Errors on close are only logged, so they neither replace the connect result nor stop
			// the success message.
			try {
				if(socket != null){
					socket.close();
				}
			} catch (IOException e) {
				log.error("关闭socket出错："+e.getMessage(), e);
			}
		}
		getView().showSuccessNotification(String.format(
				ResManager.loadKDString("影像服务器连接成功。影像系统：“%1$s”，影像系统ip：“%2$s”，影像系统端口：“%3$s”。",
						"ImageMaintainListPlugin_7", "ssc-task-formplugin",  new Object[0]), number,
				imagesystermip, imageport), 5000);
	}

	/**
	 * 影像重新同步EAS
	 */
	private void syncImageToEAS(){
		/*
		 * 获取列表页面对象
		 */
		IListView list = (IListView) getView();
		/*
		 * 获取所有选中行集合
		 */
		ListSelectedRowCollection selectrows = list.getSelectedRows();
		// These holders are reassigned for each selected row inside the loop.
		Object primarykey = null;
		Map<String, Object> map = null;
		String imagemessage = null;
		String imagenumber = null;
		// 判断选中行数目
		if (selectrows.size() < 1) {
			getView().showTipNotification(
					ResManager.loadKDString("请选择一条数据。", "ImageMaintainListPlugin_0", "ssc-task-formplugin", new Object[0]));
		} else {
			int size = selectrows.size();
			// count grows only for rows that synced without an IOException, so the success notice
			// appears only when every row synced; with 3 rows and one failure count ends at 2, and
			// only the error tip for the failing row is shown.
			int count = 0;
			for (ListSelectedRow listSelectedRow : selectrows) {
				primarykey = listSelectedRow.getPrimaryKeyValue();
				map = this.buildMessageMap(primarykey);
				imagenumber = (String) map.get("imagenumber");
				log.info(imagenumber + ":开始同步EAS");
				try {
					// The whole record map, serialized to JSON, is sent together with its image
					// number.
					imagemessage = JSONUtils.toString(map);
					ImageServiceHelper.SynEasImageMap(imagemessage,imagenumber);
					log.info(imagenumber + ":已经同步EAS");
					count++;

					if (count == size) {
						getView().showSuccessNotification(
								ResManager.loadKDString("同步成功。", "ImageMaintainListPlugin_1", "ssc-task-formplugin", new Object[0]));
					}
				} catch (IOException e) {
					// A failing row is logged and reported, and the loop goes on with the
					// remaining rows.
					log.error(imagenumber + ":同步至EAS出错:" + e.getMessage());
					getView().showErrorNotification(String.format(
							ResManager.loadKDString("%1$s同步至EAS出错：“%2$s”。",
									"ImageMaintainListPlugin_3", "ssc-task-formplugin",  new Object[0]), imagenumber, e.getMessage()));
				}
			}
		}
	}


	/**
	 * 删除影像
	 */
	private void deleteImage(){
		/*
		 * 获取列表页面对象
		 */
		IListView list = (IListView) getView();
		/*
		 * 获取所有选中行集合
		 */
		ListSelectedRowCollection selectrows = list.getSelectedRows();
		// 判断选中行数目
		if (selectrows.size() < 1) {
			getView().showTipNotification(
					ResManager.loadKDString("请选择一条数据。", "ImageMaintainListPlugin_0", "ssc-task-formplugin", new Object[0]));
		} else {
			// The callback id "delete_image" is the value that confirmCallBack checks before
			// deleting.
			ConfirmCallBackListener confirmCallBacks = new ConfirmCallBackListener("delete_image",this);
			this.getView().showConfirm(ResManager.loadKDString("请确认是否删除选中影像？", "ImageMaintainListPlugin_8", "ssc-task-formplugin", new Object[0]),
					MessageBoxOptions.OKCancel,confirmCallBacks);
		}
	}

	@Override
	public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent){
		super.confirmCallBack(messageBoxClosedEvent);
		MessageBoxResult result = messageBoxClosedEvent.getResult();
		// Only a Yes result for the "delete_image" callback deletes; other results and other
		// callback ids fall through with nothing done.
		if( result ==  MessageBoxResult.Yes && "delete_image".equals(messageBoxClosedEvent.getCallBackId())) {
			IListView list = (IListView) this.getView();
			// The selection is read again when the confirm box closes, so the rows deleted are the
			// ones selected at that moment.
			ListSelectedRowCollection selectrows = list.getSelectedRows();
			String  imagenumber;
			Object primarykey;
			for (ListSelectedRow listSelectedRow : selectrows) {
				primarykey = listSelectedRow.getPrimaryKeyValue();
				Map<String, Object> map = this.buildMessageMap(primarykey);
				imagenumber = (String) map.get("imagenumber");
				// Each image is deleted by its image number with the current user's name and null
				// as the third argument.
				ImageServiceHelper.deleteImage(imagenumber,RequestContext.get().getUserName(),null);
			}
			// Clearing the selection and then refreshing the view reloads the list after the
			// deletions.
			list.clearSelection();

			// 刷新列表
			getView().updateView();
		}
	}

	/**
	 * 构建消息正文
	 */
	private Map<String, Object> buildMessageMap(Object primarykey) {

		Map<String, Object> map = new HashMap<String, Object>();

		QFilter idFilter = new QFilter("id", "=", primarykey);

		String selectfields = "billtype,billid,billnumber,imagenumber,imagestate,creator,creatororgid,createtime,modifier,modifytime";

		// The record is looked up by the row's primary key in task_billimagemap.
		DynamicObject imagerecord = QueryServiceHelper.queryOne("task_billimagemap", selectfields, new QFilter[]{idFilter});

		// A missing record shows a tip and returns an empty map, so callers then read null for
		// "billid" and "imagenumber".
		if (imagerecord==null){
			getView().showTipNotification(ResManager.loadKDString("影像记录不完整。","ImageMaintainListPlugin_4",
					"ssc-task-formplugin", new Object[0]));
			return map;
		}

		// String.valueOf turns the bill id into text, so a null bill id becomes the string "null".
		String	billid = String.valueOf(imagerecord.get("billid"));


		// A fixed entry whose key and value are both "SynEasImageMap" is placed in the map and so
		// is part of the JSON sent by the sync path.
		map.put("SynEasImageMap","SynEasImageMap");
		map.put("billid", billid);
		map.put("billnumber", imagerecord.get("billnumber"));
		map.put("imagenumber", imagerecord.get("imagenumber"));
		map.put("imagestate", imagerecord.get("imagestate"));
		map.put("creator",imagerecord.get("creator"));
		map.put("createtime",imagerecord.get("createtime"));
		map.put("modifier",imagerecord.get("modifier"));
		map.put("modifytime", imagerecord.get("modifytime"));
		map.put("billtype",imagerecord.get("billtype"));
		map.put("creatororgid",imagerecord.get("creatororgid"));


		return map;
	}

}
