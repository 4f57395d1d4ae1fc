package com.lorridor.core.items;

/**
 * A directory path.
 */
public class DirectoryItem extends FileItem
{
}
