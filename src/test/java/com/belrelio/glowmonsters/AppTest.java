package com.belrelio.glowmonsters;

import com.syreza.dependent.AppJobs;

import host.AppRunner;

@AppRunner.App("belrelio")
public class AppTest extends AppJobs {
}
