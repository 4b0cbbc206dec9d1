# passage.s
fade 1
say 脚下的石板一翻，你跌进了一条暗道……
move 10 12
fade 0
say 暗道通到了破庙大殿之中。
