/*
 * Declares one method that receives an OperationResult carrying a value of type T.
 */
package com.amazon.digital.asset.ownership.app.callback;

public interface Callback<T> {

	public void call(OperationResult<T> operationResult);
}
