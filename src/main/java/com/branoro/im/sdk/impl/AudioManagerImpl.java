package com.branoro.im.sdk.impl;

import com.branoro.im.sdk.manager.AudioManager;

public class AudioManagerImpl implements AudioManager {
}
