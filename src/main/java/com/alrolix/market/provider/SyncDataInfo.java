package com.alrolix.market.provider;

/** Data kept for sync; the detail page only holds a field of this type. */
public class SyncDataInfo {
}
