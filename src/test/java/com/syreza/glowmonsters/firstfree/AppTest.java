package com.syreza.glowmonsters.firstfree;

import com.syreza.dependent.AppJobs;

import host.AppRunner;

@AppRunner.App("firstfree")
public class AppTest extends AppJobs {
}
