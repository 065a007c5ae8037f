/*
 * Stand-in for the data SDK's constants (cn.uc.dp.sdk): not the real SDK, only what this project calls.
 */
package cn.uc.dp.sdk;

public class Constants {

	public enum Mode {
		PRODUCTION
	}
}
