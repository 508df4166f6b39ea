<?xml version="1.0" encoding="UTF-8"?>
<!DOCTYPE helpset
  PUBLIC "-//Sun Microsystems Inc.//DTD JavaHelp HelpSet Version 2.0//EN"
         "http://java.sun.com/products/javahelp/helpset_2_0.dtd">
<!-- Main help set of DirX jdiscover, found by JavaHelpImpl as resource "DirXjdiscoverHelp". -->
<helpset version="2.0">
  <title>DirX jdiscover Help</title>
  <maps>
    <homeID>siemens.DirXjdiscover.home</homeID>
    <mapref location="help/Map.jhm"/>
  </maps>
  <view>
    <name>TOC</name>
    <label>Contents</label>
    <type>javax.help.TOCView</type>
    <data>help/toc.xml</data>
  </view>
</helpset>
