package com.dji.video.bean;

import java.io.Serializable;

/**
 * A abstract base class used to define the base data structure.
 */
public abstract class BaseBean implements Serializable {

}
