package com.branoro.luckymoney.model;

/**
 * The answer of the old split call; the same fields as LMSplitResult.
 */
public class LMSplitRedEnvelopeInfo extends LMSplitResult {
}
