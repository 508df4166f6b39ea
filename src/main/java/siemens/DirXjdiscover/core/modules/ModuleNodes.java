package siemens.DirXjdiscover.core.modules;

import siemens.DirXjdiscover.api.nodes.AbstractNode;

/** This is a class for the root node when reading the file "installedModules.xml". */
public class ModuleNodes extends AbstractNode {

}
