package com.mellaren.miaoyi.model;

import java.io.Serializable;

/**
 * User part of UserTokenEntity. No member of it is read anywhere, so it carries no property.
 */
public class UserInfoEntity implements Serializable {
}
