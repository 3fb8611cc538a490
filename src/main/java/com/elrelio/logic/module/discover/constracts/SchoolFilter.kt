/*
 * Declares an empty interface named SchoolFilter with no members of its own.
 */
package com.elrelio.logic.module.discover.constracts

interface SchoolFilter
