package com.obreren.android.api.facebook.model;

import com.github.obreren.droid_utils.json.model.JsonModel;

import javax.annotation.concurrent.Immutable;

/**
 * This class represents a generic Facebook model as a JSON for Lulu.
 * This class must be immutable.
 */
@Immutable
public abstract class FacebookModel extends JsonModel {

}
