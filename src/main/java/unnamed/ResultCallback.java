package unnamed;

/**
 * 获取结果异步回调接口
 * 
 * */
public interface ResultCallback<T> {

	/**
	 * 获取结果
	 * 
	 * */
	public void onResult(T result);
	
}
