package com.tencent.tme.platform.inject.contracts

/**
 * A contract that may have any number of implementations; callers use all of them.
 */
interface IInjectMulti : IInject
