// Stand-in for the face verification SDK's navigation page settings (com.dtf.face.config.NavigatePage);
// the config only hands it on.
package com.dtf.face.config;

public class NavigatePage {
}
