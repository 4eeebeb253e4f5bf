// Stand-in for QuickPeriodicJobScheduler: the project only declares a field of this type and never uses it.
package com.simplymadeapps.quickperiodicjobscheduler;

public class QuickPeriodicJobScheduler {
}
