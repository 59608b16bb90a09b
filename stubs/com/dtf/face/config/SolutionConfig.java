// Stand-in for the face verification SDK's solution config (com.dtf.face.config.SolutionConfig).
package com.dtf.face.config;

public class SolutionConfig {
    public NavigatePage navi;
}
