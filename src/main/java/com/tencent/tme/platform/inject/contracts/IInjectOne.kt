package com.tencent.tme.platform.inject.contracts

/**
 * A contract that expects exactly one implementation (see injectOne).
 */
interface IInjectOne : IInject
