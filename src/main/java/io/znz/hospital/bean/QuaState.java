package io.znz.hospital.bean;

/**
 * Declaration order sets each ordinal(), so reordering the constants changes their ordinal values.
 */
public enum QuaState {
    NOT_QUA,//未认证
    REQUEST_QUA,//等待审核
    REJECT,//认证驳回
    APPROVE//已认证
}
