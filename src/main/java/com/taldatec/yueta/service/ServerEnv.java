/*
 * Lists the server environments whose host and port MessageQueueService picks from.
 */
package com.taldatec.yueta.service;

public enum ServerEnv {InsideDev, InsideTest, TestOutsice, Release}
