# guide.s
say 老捕快：来，我教你修炼技能。
menu 13
