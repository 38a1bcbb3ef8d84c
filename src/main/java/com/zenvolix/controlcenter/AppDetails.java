package com.zenvolix.controlcenter;

public class AppDetails {
    String label;
    String packageName;
    String className;
}
