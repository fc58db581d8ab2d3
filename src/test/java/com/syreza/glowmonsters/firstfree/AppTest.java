/*
 * Runs the shared app jobs against the firstfree app. It adds one check: after a video is shown
 * for key 1000, a completion in rewardedVideoZone with the flag true answers return 1001.
 */
package com.syreza.glowmonsters.firstfree;

import com.syreza.dependent.AppJobs;

import org.junit.Test;

import host.AppRunner;

@AppRunner.App("firstfree")
public class AppTest extends AppJobs {

    @Test
    public void skippedVideoAnswersSkipped() throws Exception {
        MainActivity activity = (MainActivity) launch();
        activity.showAdvertisementVideo(1000);
        activity.new UnityAdsHandler().onVideoCompleted("rewardedVideoZone", true);
        assertSignal(2130, "category", 1001, "key", 1000, "return", 1001);
    }
}
