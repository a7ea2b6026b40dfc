package unnamed;

/**
 * 事件回调接口
 * 
 * */
public interface EventCallback {

	/**
	 * 回调方法
	 * @param state 事件类型
	 * @param event 事件标识
	 * @param data 相关数据
	 * 
	 * */
	public void onEvent(int state, String event, String data);
	
}
