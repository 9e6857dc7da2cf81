// Plain stand-in for GameAnalytics' progression status, written from this project's callers
// (GameAnalyticsController), not the real SDK.
package com.gameanalytics.sdk;

public enum GAProgressionStatus {
    Complete,
    Fail
}
