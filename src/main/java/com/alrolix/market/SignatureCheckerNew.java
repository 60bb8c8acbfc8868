package com.alrolix.market;

/** Kept by MarketApplication; nothing in the app asks it for a check yet. */
public class SignatureCheckerNew {
}
