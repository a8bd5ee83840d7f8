/*
 * Empty interface used as the default class value in the Config, Export and Import annotations.
 */
package com.tencent.blackkey.common.frameworks.moduler

interface None
