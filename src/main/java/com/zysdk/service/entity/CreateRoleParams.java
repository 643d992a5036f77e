package com.zysdk.service.entity;

/**
 * A role report when the role is created: the same fields as a login report.
 */
public class CreateRoleParams extends LoginParams {
}
