// Stand-in for the host platform's call into another application's service, which cannot be had
// here: it keeps each call (service, method, arguments) for the engine's side to read, and answers nothing.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.List;

public class DispatchServiceHelper {
	public static final List<Object[]> CALLS = new ArrayList<>();

	public static Object invokeService(String serviceName, String methodName, Object... args) {
		CALLS.add(new Object[] { serviceName, methodName, args });
		return null;
	}
}
