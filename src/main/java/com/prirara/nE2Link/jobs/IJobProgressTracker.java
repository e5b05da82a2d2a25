/*
 * Callback for following a running job; JobChangedSubscriber calls job_changed once per property
 * change event.
 */
package com.prirara.nE2Link.jobs;

import javax.baja.job.BJob;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.Property;

/**
 * Told of each property change of a job it follows (see JobChangedSubscriber).
 */
public interface IJobProgressTracker
{
  void job_changed(BJob job, Property property, BValue value, Context context);
}
