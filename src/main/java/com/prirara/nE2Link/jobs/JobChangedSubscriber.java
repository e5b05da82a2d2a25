/*
 * Bridges Niagara component events to an IJobProgressTracker. It subscribes to one job when built
 * and forwards only property changes, passing along the job and context fixed at construction.
 */
package com.prirara.nE2Link.jobs;

import javax.baja.job.BSimpleJob;
import javax.baja.sys.BComponentEvent;
import javax.baja.sys.Context;
import javax.baja.sys.Subscriber;

/**
 * Subscribes to a job and hands each changed job property with its new value to the tracker.
 */
public class JobChangedSubscriber
  extends Subscriber
{
  public JobChangedSubscriber(IJobProgressTracker tracker, BSimpleJob job, Context cx)
  {
    this.tracker = tracker;
    this.job = job;
    this.context = cx;
    // Subscribing in the constructor means events can arrive as soon as it returns; unsubscribing
    // is left to the owner.
    subscribe(job);
  }

  @Override
  public void event(BComponentEvent event)
  {
    // Other event kinds, such as added or removed slots, are dropped.
    if (event.getId() == BComponentEvent.PROPERTY_CHANGED)
    {
      tracker.job_changed(job, event.getSlot().asProperty(), event.getValue(), context);
    }
  }

  private final IJobProgressTracker tracker;
  private final BSimpleJob job;
  private final Context context;
}
