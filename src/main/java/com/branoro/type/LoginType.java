package com.branoro.type;

/**
 * Which server the login goes to: IM logs in through the IM client, MAM through the MAM REST API.
 */
public enum LoginType {
    IM,
    MAM
}
