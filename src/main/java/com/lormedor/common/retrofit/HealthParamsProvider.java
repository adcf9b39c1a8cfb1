/*
 * Supplies device readings: connection type, volume, free space and app version.
 */
package com.lormedor.common.retrofit;

public interface HealthParamsProvider {
	String getHealthParamConnectionType();
	int getHealthParamVolume();
	long getHealthParamFreeSpace();
	String getHealthParamAppVersion();
}
