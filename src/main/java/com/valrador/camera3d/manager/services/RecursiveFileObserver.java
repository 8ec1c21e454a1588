/*
 * Watches a directory tree by creating one FileObserver per directory, because a single
 * FileObserver covers only one directory. startWatching walks the tree from the root path once and
 * starts every per-directory watcher. Those watchers filter event names and pass the full path to
 * onEvent, which logs the kind of event. stopWatching stops the watchers and drops the list, so a
 * later startWatching rebuilds it from the current tree.
 */
package com.valrador.camera3d.manager.services;

import android.content.Context;
import android.os.FileObserver;

import com.valrador.camera3d.util.DebugLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class RecursiveFileObserver extends FileObserver {

	// 日志标识
	private final String logTag = "RecursiveFileObserver";

	// sd卡根路径
	String rootPath = null;

	// 用于监听整个sd卡的观察者对象
	List<SubtreeObserver> subObservers;

	// 上下文引用
	Context context = null;

	// 监听的事件掩码
	public static int eventMask = FileObserver.CREATE | FileObserver.DELETE
			| FileObserver.DELETE_SELF | FileObserver.MOVE_SELF
			| FileObserver.MOVED_FROM | FileObserver.MOVED_TO;

	// 多媒体文件后缀
	public static final String[] mediaExtensions = { ".jpg",
		 ".jps" ,".mp4" ,".bmp" ,".gif" ,".png"
	};

	// 临时文件后缀
	public static final String[] tempSuffixes = { ".mpo.tmp", ".jps.tmp",
			".MPO.tmp", ".JPS.tmp"
	};

	/**
	 * 构造方法
	 */
	public RecursiveFileObserver(String path, Context context) {
		super(path, eventMask);
		rootPath = path;
		this.context = context;
	}

	// 开始监听
	@Override
	public void startWatching() {
		if (subObservers == null) {
			// 初始化内部对象
			subObservers = new ArrayList<SubtreeObserver>();

			// Iterative depth-first walk: if the root's children A and B are pushed in that order,
			// B is popped and watched first, then its subfolders, then A.
			Stack<String> stack = new Stack<String>();
			// 将整个sd卡的所有路径加入容器
			stack.push(rootPath);

			// 遍历sd卡
			while (!stack.isEmpty()) {
				// 弹出最后加入的根目录
				String parent = stack.pop();
				// 则将上层根目录加入内部观察者
				subObservers.add(new SubtreeObserver(parent, eventMask));

				File path = new File(parent);
				File[] files = path.listFiles();
				// 针对隐藏文件夹处理,这里只是判断根文件夹下的文件,如果是文件夹则进行入栈
				if (files == null)
					continue;
				for (File file : files) {
					// 若为文件夹则进行入栈,供即后遍历
					if (file.isDirectory()
							&& !file.getName().equals(".")
							&& !file.getName().equals("..")
							&& !file.getName().startsWith(".")) {
						// 加入栈,供入栈底部文件夹遍历
						stack.push(file.getPath());
					}
				}
			}
			// 对观察者集合进行监听
			for (SubtreeObserver fileObserver : subObservers) {
				fileObserver.startWatching();
			}
		}
	}

	// 停止监听
	@Override
	public void stopWatching() {
		try {
			if (subObservers != null) {
				for (SubtreeObserver fileObserver : subObservers) {
					fileObserver.stopWatching();
				}
				subObservers.clear();
				subObservers = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 判断是否为多媒体文件
	public static boolean isMediaFile(String str) {
		boolean result = false;
		for (String s : mediaExtensions) {
			// Requires an exact, case-sensitive match with an entry such as ".jpg", so callers
			// must pass the extension alone, not a whole file name.
			if (str.equals(s)) {
				result = true;
				break;
			}
		}

		return result;
	}

	// 判断是否包含临时文件后缀
	private boolean isXiaomiTempFile(String str) {
		boolean result = false;
		for (String s : tempSuffixes) {
			if (str.contains(s)) {
				DebugLog.logDebug(logTag, "3D文件流程 小米相关");
				result = true;
				break;
			}
		}

		return result;
	}

	// 用于监听整个sd卡的观察者对象类
	class SubtreeObserver extends FileObserver {

		// 被监听的根目录路径
		String path = null;

		public SubtreeObserver(String path) {
			// 父类构造函数加监听事件
			super(path, RecursiveFileObserver.eventMask);
			this.path = path;
		}

		public SubtreeObserver(String path, int mask) {
			super(path, RecursiveFileObserver.eventMask);
			this.path = path;
		}

		// 事件处理事件
		@Override
		public void onEvent(int event, String name) {
			// 对以.0和.tmp结尾的文件进行屏蔽
			if (name != null && !name.endsWith(".0")
					&& !name.endsWith(".tmp")) {
				String temp = path + "/" + name;
				RecursiveFileObserver.this.onEvent(event, temp);
			}
		}
	}

	@Override
	public void onEvent(int event, String path) {
		synchronized (this) {

			switch (event) {
			case CREATE:// 文件或目录创建
				DebugLog.logDebug(logTag, " 文件或目录被创建, path: " + path);
				break;

			case DELETE:// 文件或目录被删除
				DebugLog.logDebug(logTag, "文件或目录被删除, path: " + path);

				break;
			case DELETE_SELF:// 目录本身被删除
			case MOVE_SELF: // 目录本身被移动
			case MOVED_FROM: // 文件或目录被移出
			case MOVED_TO:// 文件或目录被移入
				DebugLog.logDebug(logTag,
						" 文件或目录被移动或删除, path: " + path);
				break;
			default:
				break;
			}
		}
	}
}
