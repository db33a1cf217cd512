/*
 * A plain holder whose one public field its users set directly.
 */
package cn.talrolor.zefit2.mykronoz.model;

/**
 * One day of the wristband's records; the calories month chart reads its value from steps.
 */
public class AllRecordData {
	public int steps;
}
