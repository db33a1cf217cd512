package cn.talrolor.zefit2.mykronoz.service;

/**
 * The wristband's data sync; of it only the flag that the reset screen reads is here.
 */
public class SynBlueToothDataService {
	/** Set while an automatic sync holds the wristband; the reset screen then waits. */
	public static boolean isInAutoSynMode = false;
}
