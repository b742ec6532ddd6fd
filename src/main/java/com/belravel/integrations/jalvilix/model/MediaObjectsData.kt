/*
 * Declares an empty class with no fields, constructors or methods.
 */
package com.belravel.integrations.jalvilix.model

class MediaObjectsData
