// Stands in for HMS's com.huawei.hmf.tasks.OnCompleteListener (not served).
package com.huawei.hmf.tasks;

public interface OnCompleteListener<T> {
	void onComplete(Task<T> task);
}
