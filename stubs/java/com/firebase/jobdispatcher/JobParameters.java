// Stand-in for firebase-jobdispatcher (com.firebase:firebase-jobdispatcher), which no registry here
// serves; only what the project's callers use: the parameters of one started job.
package com.firebase.jobdispatcher;

/**
 * Empty in this stub; the library's JobParameters also gives the job's tag, extras and other
 * settings.
 */
public interface JobParameters {
}
