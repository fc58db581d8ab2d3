package com.syreza.glowmonsters.firstfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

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

    @Test
    public void receiverTakesOnlyAlarmsWithinAQuarterPeriodOfARegisteredTime() {
        long now = System.currentTimeMillis();
        Intent alarm = new Intent().putExtra("count", 2L).putExtra("period", 2000L).putExtra("time_0", 2000L).putExtra("time_1", 4000L);
        assertTrue(new LocalPushReceiver().isValid(alarm.putExtra("start", now - 4400)));
        assertEquals(1L, alarm.getLongExtra("index", -1));
        assertFalse(new LocalPushReceiver().isValid(alarm.putExtra("start", now - 3000)));
    }
}
