package com.helpers;

/** Parser de JSON de las secciones; RppSectionsFragment solo declara un campo de este tipo. */
public class JSONParser {
}
