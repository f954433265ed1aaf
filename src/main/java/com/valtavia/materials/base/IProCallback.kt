/*
 * Declares an empty interface that has no members.
 */
package com.valtavia.materials.base

interface IProCallback
