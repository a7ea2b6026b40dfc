package unnamed;

import android.content.Context;
import android.os.Bundle;
import com.mob.mcl.connection.ConnectionManager;

/**
 * 客户端连接层的Sdk
 * 
 * */
public class MclSdk {

	/** SDK 的名字 */
	public static final String SDK_NAME = "MCLSDK";
	
	static {
		// Runs once, when the class is first loaded, so the version line is logged before any
		// method here is used.
		Logger.getInstance().logDebug("MCLSDK : 2.0.0");
	}
	
	/**
	 * 初始化MCLSdk
	 * 
	 * @param appKey 应用的key
	 * @param appSecret 应用的secret
	 * 
	 * */
	public static void init(Context context, String appKey, String appSecret) {
		// A new MclCore is built on every call, and nothing here guards against calling init more
		// than once.
		new MclCore().init(context, appKey, appSecret);
	}
	
	/**
	 * 检查是否有更新
	 * 
	 * @param callback 结果回调
	 * 
	 * */
	public static void checkUpdate(final ResultCallback<Boolean> callback) {
		// The callback goes unchanged to the shared ConnectionManager instance; checkState does
		// the same.
		ConnectionManager.getInstance().checkUpdate(callback);
	}
	
	/**
	 * 上报事件
	 * 
	 * @param event 事件名字
	 * 	
	 * */
	public static void reportEvent(String event){
		ConnectionManager.getInstance().reportEvent(event);
	}
	
	/**
	 * 检查指定key的数据是否过期
	 * 
	 * */
	public static boolean isExpired(String key, long lastModified) {
		return MclCore.isExpired(key, lastModified);
	}
	
	/**
	 * 获取更新的间隔
	 * 
	 * */
	public static long getInterval() {
		return MclCore.getInterval();
	}
	
	/**
	 * 获取状态
	 * 
	 * @param callback 结果回调
	 * 
	 * */
	public static void checkState(ResultCallback<Boolean> callback) {
		ConnectionManager.getInstance().checkState(callback);
	}
	
	/**
	 * 获取服务器数据
	 * 
	 * @param type 数据类型
	 * @param callback 数据监听
	 * 
	 * */
	public static void requestData(int type, EventCallback callback) {
		MclCore.requestData(type, callback);
	}
	
	/**
	 * 添加消息处理器
	 * 
	 * @param bh 消息处理器
	 * 
	 * */
	public static void addBundleHandler(BundleHandler bh) {
		MclCore.addBundleHandler(bh);
	}
	
	/**
	 * 获取版本信息
	 * 
	 * */
	public static String getSdkInfo() {
		return MclCore.getSdkInfo();
	}
	
	/**
	 * 消息处理器，详情见{@link MclSdk#addBundleHandler(BundleHandler)}
	 * 
	 * */
	public interface BundleHandler {
		public boolean handle(Bundle data);
	}
	
}
