package kd.scmc.pm.pur.business.service;

import kd.bos.servicehelper.DispatchServiceHelper;

/**
 * Calls the supplier collaboration service through the platform's dispatch.
 */
public class SupColDispatchService {
	private static final String SUP_COL_SERVICE = "SupColService";

	public static Object invokeService4SupCol(String methodName, Object[] args) {
		return DispatchServiceHelper.invokeService(SUP_COL_SERVICE, methodName, args);
	}
}
