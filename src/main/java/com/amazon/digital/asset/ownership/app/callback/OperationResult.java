package com.amazon.digital.asset.ownership.app.callback;

/**
 * Carries a request's result, status code and error details. Setters return this, so calls can be
 * chained.
 */
public class OperationResult<T> {

  /**
   * Request has completed synchronously.
   */
  public final static int COMPLETED = 0;

  /**
   * Request was queued and will be completed asynchroniously.
   */
  public final static int QUEUED = 10;

  /**
   * Request was partially complete and another call was queued to complete the request
   */
  public final static int PARTIAL = 15;

  /**
   * Request was deduplicated and will be complete asynchronously :
   * @TODO define different sub statuses
   */
  public final static int DEDUPED = 20;

  /**
   * Request was rejected synchronously since another operation is in progress
   * eg, if a sync operation is in progress, additional sync requests will be
   * rejected with this status. If further synchronization is necessary, the API
   * specific callback will be called at the end of the in progress operation.
   */
  public final static int THROTTLED = 30;

  /**
   * Request failed synchronously, refer to the error message for more
   * information.
   */
  public final static int FAILED = 40;
  
  public final static int CANCELED = 50;

  private T result;
  /**
   * Defaults to COMPLETED, so a result built without setStatus reads as completed.
   */
  private int statusCode = COMPLETED;
  private String error;
  /**
   * Stays -1 until setErrorCode is called.
   */
  private int errorCode = -1;

  public OperationResult() {

  }

  public OperationResult(T result) {
    this.result = result;
  }

  public OperationResult<T> setResult(T result) {
    this.result = result;
    return this;
  }

  public T getResult() {
    return result;
  }

  public OperationResult<T> setStatus(int status) {
    this.statusCode = status;
    return this;
  }

  public int getStatus() {
    return this.statusCode;
  }

  public OperationResult<T> setErrorMessage(String errorMessage) {
    this.error = errorMessage;
    return this;
  }

  public String getErrorMessage() {
    return this.error;
  }

  public OperationResult<T> setErrorCode(int errorCode) {
    this.errorCode = errorCode;
    return this;
  }

  public int getErrorCode() {
    return this.errorCode;
  }
}
