/*
 * Order-scoped error log. Instead of one file per report, add() appends timestamped lines to the
 * latest activation or deactivation file named in preferences. The first entry writes a header
 * built from the order (id, NNW value, suite name) plus the base context; later entries append
 * 'Order@id: detail' lines, and onLogAdded then lets subclasses react. Uploads carry the whole log
 * and the order id along with the content.
 */
package com.alnovia.roamingpay.error;

import android.text.TextUtils;

import com.alnovia.roamingpay.area.HistoryOrderManager;
import com.alnovia.roamingpay.area.NnwData;
import com.alnovia.roamingpay.area.Order;
import com.alnovia.roamingpay.request.NetworkRequest;
import com.alnovia.roamingpay.backgroundtask.TaskRequest;
import com.alnovia.roamingpay.util.OrderManager;
import com.alnovia.roamingpay.util.ThreadUtils;

import java.io.File;

class ErrorLogInfo extends ErrorInfo {

  private String logContent;
  private String orderId;

  ErrorLogInfo setOrderId(String orderId) {
    this.orderId = orderId;
    return this;
  }

  ErrorLogInfo setLogContent(String logContent) {
    this.logContent = logContent;
    return this;
  }

  @Override protected TaskRequest createRequest() {
    final NetworkRequest request = (NetworkRequest) super.createRequest();
    // Adds to the base request's arguments, so super.createRequest() must run first to create
    // networkArgs.
    request.networkArgs.mzOrderId = orderId;
    request.networkArgs.errorLog = logContent;
    return request;
  }

  @Override protected boolean shouldUpload() {
    // 有进行中的订单时，仅添加到本地存储，不上传
    return !OrderManager.hasActiveOrder();
  }

  @Override protected String buildInfo(String info, String... extras) {
    // The main history is searched first, then the overseas history; if neither has the order, no
    // cpName field is written.
    Order order = HistoryOrderManager.getMain().findOrderById(info);
    if (order == null) {
      order = HistoryOrderManager.getOverseas().findOrderById(info);
    }
    final String itemName = order != null ? order.getSuiteName() : null;
    final StringBuilder builder = new StringBuilder();
    builder.append("orderId=").append(info);
    builder.append(";").append("NNW=").append(NnwData.isImsiKey(info));
    builder.append(";");
    if (!TextUtils.isEmpty(itemName)) {
      builder.append("cpName=").append(itemName);
      builder.append(";");
    }
    builder.append(super.buildInfo(info, extras));
    return builder.toString();
  }

  @Override public void add(String orderId, String... details) {

    if (!enabled || !shouldAddLog(details)) {
      return;
    }

    ThreadUtils.assertNotMainThread();
    // Holding the store lock keeps the existence check and both writes together against other
    // ErrorLogStore writers.
    synchronized (ErrorLogStore.lock) {
      filePath = ErrorLogStore.getLatestPath(getCode());

      logDebug("add()... " + orderId + " to " + filePath);

      String orderInfo = null;

      // A missing file means a new log: the header is written first, then, when exactly one detail
      // is given, an order line. Otherwise only the first detail is appended as an order line, and
      // an empty path also takes that branch.
      if (!TextUtils.isEmpty(filePath) && !new File(filePath).exists()) {
        content = buildInfo(orderId);
        if (details != null && details.length == 1) {
          orderInfo = "Order@" + orderId + ": " + details[0];
        }
      } else if (details != null && details.length > 0) {
        content = "Order@" + orderId + ": " + details[0];
      }
      logDebug("add() log: " + content);
      ErrorLogStore.writeLog(getCode(), content);

      if (!TextUtils.isEmpty(orderInfo)) {
        logDebug("add() firstLog: " + orderInfo);
        ErrorLogStore.writeLog(getCode(), orderInfo);
      }
      onLogAdded();
    }
  }

  // 有附加内容，且内容为成功或失败关键字时，则检查本地是否有记录
  private boolean shouldAddLog(String... details) {
    // Example: a detail of 'ActivateOK' whose log file is already gone returns false, so a stray
    // end marker does not start a new log; any other detail passes.
    final boolean shouldCheckLatest = details != null && details.length > 0
        && (ErrorUploadUtils.isFailureLog(details[0]) || ErrorUploadUtils.isSuccessLog(details[0]));
    if (shouldCheckLatest) {
      final String latestPath = ErrorLogStore.getLatestPath(getCode());
      if (!TextUtils.isEmpty(latestPath)) {
        return new File(latestPath).exists();
      }
    }
    return true;
  }

  protected void onLogAdded() {
    logDebug("onLogAdded()");
  }

  @Override protected String getType() {
    return "ErrorLog";
  }

  @Override protected int getCode() {
    return 10;
  }
}
